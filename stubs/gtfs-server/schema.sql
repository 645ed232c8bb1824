-- Stand-in for the GTFS SQLite database the app downloads (db_version 5): every table and
-- column the app's GtfsDatabaseReader queries. GtfsSampleDatabase.kt runs this file, then sample.sql.
-- Dates are yyyyMMdd integers, times 'HH:MM:SS' text, id lists comma-separated text.

create table app_meta (key text primary key, value text);

create table gtfs_info (
    id integer primary key, name text, name_normalized text, type text, default_agency_id integer,
    data_prefix text, trim_to_days integer, extends_shapes integer
);

create table agency (
    id integer primary key, parent_id integer, place_id integer, name text, name_normalized text,
    long_name text, long_name_normalized text, description text, description_normalized text,
    favicon_url text, url text, color text, timezone text, lang text, phone text, email text,
    fare_url text, icon_150_base64 text, icon_500_base64 text
);

create table route (
    key integer primary key, id text, hash_id integer, gtfs_id integer, agency_id integer,
    short_name text, short_name_normalized text, hash_short_name integer, long_name text,
    long_name_normalized text, description text, type_vehicle integer, type integer,
    replacement integer, parent_route_key integer, child_route_keys text,
    replacement_description text, sequence_in_route integer, trips_begin integer,
    trips_end integer, dynamic_route integer, network text, order_in_type integer,
    trip_count integer
);

create table route_places (route_key integer, place_id integer);

create table route_dates (route_key integer, date integer, first_arr_time text, last_dep_time text);

create table place_info (
    id integer primary key, parent_id integer, name text, normalized_name text, country_code text,
    latitude real, longitude real, center_latitude real, center_longitude real, radius_avg real,
    radius_med real, sort_order integer, frequency integer, coverage integer, agency_ids text
);

create table stop (
    key integer primary key, id text, info_id integer, group_id integer, description text,
    latitude real, longitude real, place_id integer, frequency integer, enter_exit text,
    agency_ids text
);

create table stop_info (id integer primary key, name text, normalized_name text, order_id integer);

create table stop_group (
    id integer primary key, center_latitude real, center_longitude real, size integer,
    distance_avg real, distance_med real, related_routes text, agency_ids text
);

create table direction (
    stop_set_id integer primary key, route_key integer, stops_by integer, line_id integer,
    direction_id integer, hideable integer, parent_stop_set_ids text, child_stop_set_ids text,
    sequence integer, trip_count integer, main integer, garage integer, shape_id integer,
    stop_delta_times text, generated integer, start_stop_key integer, terminal_stop_key integer,
    stop_count integer
);

create table stop_set (
    id integer, stop_key integer, sequence integer, shape_sequence integer, group_sequence integer
);

create table stop_set_exclude (stop_set_id integer, exclude_sequence integer);

create table stop_set_include (stop_set_id integer, include_sequence integer);

create table direction_dates (
    stop_set_id integer, line_id integer, date integer, trip_count integer,
    first_arr_time text, last_dep_time text
);

create table trip (
    id text primary key, route_key integer, stop_set_id integer, service_id integer,
    shape_id integer, headsign_id integer, initial_arr_time_id integer,
    initial_dep_time_id integer, delta_time_id integer, description text, garage integer,
    bikes_allowed integer, wheelchair_accessible integer, boarding_door integer
);

create table trip_initial_times (id integer primary key, initial_time text);

create table trip_delta_times (
    id integer, stop_sequence integer, dep_elapsed_by_initial integer,
    arr_elapsed_by_initial integer
);

create table trip_headsigns (id integer primary key, headsign text);

create table calendar_date (service_id integer, date integer, exception_type integer);

create table shape_compat (shape_id integer primary key, polyline text, total_count integer, travel_dist real);

insert into app_meta (key, value) values ('db_version', '5');
