-- Sample data for the stand-in GTFS database: one region (two towns, one with a district), three
-- agencies (one a child of another), six stop groups of two-sided stops, three routes (bus, tram,
-- train) with two directions each and trips every hour from 05:00 to 22:00. Service dates run from
-- two days before to 13 days after the day the database is built.

insert into gtfs_info values
    (1, 'Alfa Volán', 'alfa volan', 'regional', 1, 'av', 10, 0),
    (2, 'Alfa Villamos', 'alfa villamos', 'local', 2, 'at', 10, 0);

insert into agency values
    (1, 1, 1, 'Alfa Volán', 'alfa volan', 'Alfa Volán Zrt.', 'alfa volan zrt.', 'Regional buses',
        'regional buses', null, 'https://bus.example/', '#1E88E5', 'Europe/Budapest', 'hu',
        '+36 1 000 0001', 'info@bus.example', 'https://bus.example/fares', null, null),
    (2, 2, 1, 'Alfa Villamos', 'alfa villamos', 'Alfa Közlekedési Kft.', 'alfa kozlekedesi kft.',
        'City trams', 'city trams', null, 'https://tram.example/', '#FDD835', 'Europe/Budapest', 'hu',
        '+36 1 000 0002', 'info@tram.example', null, null, null),
    (3, 1, 3, 'Alfa Vasút', 'alfa vasut', 'Alfa Volán Vasút', 'alfa volan vasut', 'Trains',
        'trains', null, 'https://rail.example/', '#3949AB', 'Europe/Budapest', 'hu',
        '+36 1 000 0003', 'info@rail.example', null, null, null);

insert into place_info values
    (1, 1, 'Alfaváros', 'alfavaros', 'HU', 46.2530, 20.1480, 46.2530, 20.1480, 2.1, 1.8, 1, 120, 100, '1,2'),
    (2, 1, 'Alfaváros-Újtelep', 'alfavaros-ujtelep', 'HU', 46.2600, 20.1600, 46.2600, 20.1600, 0.8, 0.7, 2, 40, 80, '1'),
    (3, 3, 'Bétafalu', 'betafalu', 'HU', 46.4020, 20.2980, 46.4020, 20.2980, 1.2, 1.0, 3, 30, 50, '3');

insert into stop_info values
    (1, 'Fő tér', 'fo ter', 1),
    (2, 'Vasútállomás', 'vasutallomas', 2),
    (3, 'Kórház', 'korhaz', 3),
    (4, 'Egyetem', 'egyetem', 4),
    (5, 'Piac', 'piac', 5),
    (6, 'Bétafalu vasútállomás', 'betafalu vasutallomas', 6);

insert into stop_group values
    (1, 46.2530, 20.1480, 2, 0.02, 0.02, '1,2', '1,2'),
    (2, 46.2555, 20.1410, 2, 0.02, 0.02, '2,3', '2,3'),
    (3, 46.2600, 20.1600, 2, 0.02, 0.02, '1', '1'),
    (4, 46.2480, 20.1550, 2, 0.02, 0.02, '1,2', '1,2'),
    (5, 46.4000, 20.3000, 2, 0.02, 0.02, '3', '3'),
    (6, 46.4050, 20.2950, 2, 0.02, 0.02, '3', '3');

insert into stop values
    (101, 'S101', 1, 1, null, 46.2531, 20.1479, 1, 40, null, '1,2'),
    (102, 'S102', 1, 1, null, 46.2529, 20.1481, 1, 40, null, '1,2'),
    (103, 'S103', 2, 2, null, 46.2556, 20.1409, 1, 30, null, '2,3'),
    (104, 'S104', 2, 2, null, 46.2554, 20.1411, 1, 30, null, '2,3'),
    (105, 'S105', 3, 3, 'Kórház főbejárat', 46.2601, 20.1599, 2, 20, null, '1'),
    (106, 'S106', 3, 3, null, 46.2599, 20.1601, 2, 20, null, '1'),
    (107, 'S107', 4, 4, null, 46.2481, 20.1549, 1, 40, null, '1,2'),
    (108, 'S108', 4, 4, null, 46.2479, 20.1551, 1, 40, null, '1,2'),
    (109, 'S109', 5, 5, null, 46.4001, 20.2999, 3, 15, null, '3'),
    (110, 'S110', 5, 5, null, 46.3999, 20.3001, 3, 15, null, '3'),
    (111, 'S111', 6, 6, null, 46.4051, 20.2949, 3, 15, null, '3'),
    (112, 'S112', 6, 6, null, 46.4049, 20.2951, 3, 15, null, '3');

insert into route (key, id, hash_id, gtfs_id, agency_id, short_name, short_name_normalized,
    hash_short_name, long_name, long_name_normalized, description, type_vehicle, type, replacement,
    parent_route_key, child_route_keys, replacement_description, sequence_in_route, trips_begin,
    trips_end, dynamic_route, network, order_in_type, trip_count) values
    (1, 'B7', 107, 1, 1, '7', '7', 7, 'Fő tér - Kórház - Egyetem', 'fo ter - korhaz - egyetem', null, 3, 3, 0, null, null, null, null, 0, 0, 0, 'Alfa', 1, 36),
    (2, 'T2', 202, 2, 2, '2', '2', 2, 'Vasútállomás - Fő tér - Egyetem', 'vasutallomas - fo ter - egyetem', null, 0, 0, 0, null, null, null, null, 0, 0, 0, 'Alfa', 1, 36),
    (3, 'R30', 330, 1, 3, 'S30', 's30', 30, 'Alfaváros - Bétafalu', 'alfavaros - betafalu', null, 2, 2, 0, null, null, null, null, 0, 0, 0, 'Alfa', 1, 36);

insert into route_places values (1, 1), (1, 2), (2, 1), (3, 1), (3, 3);

-- direction: stop_set_id, route_key, stops_by, line_id, direction_id, hideable, parent_stop_set_ids,
-- child_stop_set_ids, sequence, trip_count, main, garage, shape_id, stop_delta_times, generated,
-- start_stop_key, terminal_stop_key, stop_count
insert into direction values
    (1, 1, 1, 1, 0, 0, null, null, 1, 18, 1, 0, 1, '0,4,3', 0, 101, 107, 3),
    (2, 1, 2, 1, 1, 0, null, null, 2, 18, 1, 0, 2, '0,3,4', 0, 108, 102, 3),
    (3, 2, 3, 2, 0, 0, null, null, 1, 18, 1, 0, 3, '0,2,5', 0, 103, 107, 3),
    (4, 2, 4, 2, 1, 0, null, null, 2, 18, 1, 0, 4, '0,5,2', 0, 108, 104, 3),
    (5, 3, 5, 3, 0, 0, null, null, 1, 18, 1, 0, 5, '0,20,3', 0, 104, 111, 3),
    (6, 3, 6, 3, 1, 0, null, null, 2, 18, 1, 0, 6, '0,3,20', 0, 112, 103, 3);

-- stop_set: id, stop_key, sequence, shape_sequence (the stop's index in its shape's points, from
-- 0), group_sequence
insert into stop_set values
    (1, 101, 1, 0, 1), (1, 105, 2, 1, 2), (1, 107, 3, 2, 3),
    (2, 108, 1, 0, 1), (2, 106, 2, 1, 2), (2, 102, 3, 2, 3),
    (3, 103, 1, 0, 1), (3, 101, 2, 1, 2), (3, 107, 3, 2, 3),
    (4, 108, 1, 0, 1), (4, 102, 2, 1, 2), (4, 104, 3, 2, 3),
    (5, 104, 1, 0, 1), (5, 109, 2, 2, 2), (5, 111, 3, 3, 3),
    (6, 112, 1, 0, 1), (6, 110, 2, 1, 2), (6, 103, 3, 3, 3);

-- the elapsed minutes from the trip's first stop, one delta set per direction
insert into trip_delta_times values
    (1, 1, 0, 0), (1, 2, 4, 4), (1, 3, 7, 7),
    (2, 1, 0, 0), (2, 2, 3, 3), (2, 3, 7, 7),
    (3, 1, 0, 0), (3, 2, 2, 2), (3, 3, 7, 7),
    (4, 1, 0, 0), (4, 2, 5, 5), (4, 3, 7, 7),
    (5, 1, 0, 0), (5, 2, 21, 20), (5, 3, 23, 23),
    (6, 1, 0, 0), (6, 2, 3, 3), (6, 3, 24, 23);

insert into trip_headsigns values (1, 'Egyetem'), (2, 'Fő tér'), (3, 'Vasútállomás'), (4, 'Bétafalu');

-- initial times: id = hour * 100 + minute
with recursive h(n) as (select 5 union all select n + 1 from h where n < 22)
insert into trip_initial_times
    select n * 100 + m, printf('%02d:%02d:00', n, m) from h, (select 0 m union select 15 union select 30);

-- one trip a direction an hour from 05:00 to 22:00 (trams at :15, trains at :30), service 1 daily;
-- the 08:xx trips are garage runs, the 12:xx trips run on service 2 (only today)
with recursive h(n) as (select 5 union all select n + 1 from h where n < 22)
insert into trip
    select 'T' || d.stop_set_id || '-' || printf('%02d', h.n), d.route_key, d.stop_set_id,
        case when h.n = 12 then 2 else 1 end, d.shape_id,
        case d.stop_set_id when 1 then 1 when 2 then 2 when 3 then 1 when 4 then 3 when 5 then 4 else 3 end,
        h.n * 100 + (d.route_key - 1) * 15, h.n * 100 + (d.route_key - 1) * 15, d.stop_set_id,
        case when h.n = 8 then 'Garázsmenet' else null end, case when h.n = 8 then 1 else 0 end,
        case when d.route_key = 3 then 1 else 0 end, 1, null
    from direction d, h;

with recursive days(n) as (select -2 union all select n + 1 from days where n < 13)
insert into calendar_date
    select 1, cast(strftime('%Y%m%d', 'now', 'localtime', n || ' days') as integer), 1 from days;
insert into calendar_date values (2, cast(strftime('%Y%m%d', 'now', 'localtime') as integer), 1);

with recursive days(n) as (select -2 union all select n + 1 from days where n < 13)
insert into route_dates
    select r.key, cast(strftime('%Y%m%d', 'now', 'localtime', n || ' days') as integer),
        printf('05:%02d:00', (r.key - 1) * 15), printf('22:%02d:00', (r.key - 1) * 15 + 7)
    from route r, days;

insert into direction_dates
    select d.stop_set_id, d.line_id, rd.date, d.trip_count, rd.first_arr_time, rd.last_dep_time
    from direction d, route_dates rd where rd.route_key = d.route_key;

update route set
    trips_begin = (select min(date) from route_dates where route_key = route.key),
    trips_end = (select max(date) from route_dates where route_key = route.key);

insert into shape_compat values
    (1, 'o{`fwA_qvle@otL_mV~lVnwH', 3, 1.9),
    (2, '_cwewAofdme@_mVowHntL~lV', 3, 1.9),
    (3, 'wwefwAo{hle@f{CotLnwHotL', 3, 1.7),
    (4, '_cwewAofdme@owHntLg{CntL', 3, 1.7),
    (5, 'wwefwAo{hle@gopCohyC_vgC_g{CowHnwH', 4, 24.5),
    (6, 'owiowAotuue@nwHowH~ugC~f{CfopCnhyC', 4, 24.5);
