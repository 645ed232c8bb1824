/*
 * Maps each numeric route type id to its presentation: sort position, icon, type and stop names,
 * colour, map style, a replacement prefix and whether it is hidden on animation. Several entries
 * share a sortOrder and visuals under different ids, for example METRO with 1 and METRO_EX with
 * 401, so they sort and display as one group. The companion precomputes a list in sortOrder and
 * two SQL ORDER BY fragments in that same order. It resolves ids with an OTHERS fallback that
 * reports the miss. Names and colours are read from AppContext.context on each access rather than
 * cached.
 */
package app.model.route

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import app.context.AppContext
import app.crash.CrashReporter
import hu.hd.jalterix.R

enum class RouteType(val sortOrder: Int,
                     val typeID: Int,
                     @DrawableRes val iconRes: Int,
                     @StringRes val typeNameRes: Int,
                     @StringRes val stopNaturalNameRes: Int,
                     @ColorRes val colorRes: Int,
                     @StyleRes val styleRes: Int,
                     val replacementPrefix: String?,
                     val hideOnAnimation: Boolean) {
    /**
     * OTHERS sorts last because its sortOrder is Int.MAX_VALUE, and getDefault returns it as the
     * fallback for unknown ids.
     */
    OTHERS(Int.MAX_VALUE, -1, R.drawable.ic_other_vehicle, R.string.route_type_unknown, R.string.stop_unknown,
            R.color.gray_400, R.style.MapRoute1, null, true),
    METRO(0, 1, R.drawable.ic_subway, R.string.route_type_metro, R.string.stop_metro,
            R.color.light_blue_500, R.style.MapRoute2, "MP", true),
    METRO_EX(0, 401, R.drawable.ic_subway, R.string.route_type_metro, R.string.stop_metro,
            R.color.light_blue_500, R.style.MapRoute2, "MP", true),
    TRAM(1, 0, R.drawable.ic_tram, R.string.route_type_tram, R.string.stop_tram,
            R.color.red_500, R.style.MapRoute3, "VP", true),
    TRAM_EX(1, 901, R.drawable.ic_tram, R.string.route_type_tram, R.string.stop_tram,
            R.color.red_500, R.style.MapRoute3, "VP", false),
    BUS(2, 3, R.drawable.ic_bus, R.string.route_type_bus, R.string.stop_bus,
            R.color.gray_400, R.style.MapRoute4, null, true),
    BUS_EX(2, 704, R.drawable.ic_bus, R.string.route_type_bus, R.string.stop_bus,
            R.color.gray_400, R.style.MapRoute4, null, false),
    TROLLEY_BUS(3, 800, R.drawable.ic_trolly, R.string.route_type_trolly_bus, R.string.stop_trolly_bus,
            R.color.material_red_500, R.style.MapRoute5, "TP", false),
    PLANE_BUS(4, 711, R.drawable.ic_aeroplane, R.string.route_type_plane, R.string.stop_plane,
            R.color.material_blue_800, R.style.MapRoute6, null, false),
    TAVOLSAGI_BUS_EX(5, 200, R.drawable.ic_bus_express, R.string.route_type_tavolsagi_bus, R.string.stop_bus,
            R.color.red_500, R.style.MapRoute7, null, false),
    TAVOLSAGI_BUS_EX_BAK(5, 701, R.drawable.ic_bus_express, R.string.route_type_tavolsagi_bus, R.string.stop_bus,
            R.color.red_500, R.style.MapRoute7, null, true),
    REGIONALIS_BUS_EX(6, 204, R.drawable.ic_bus_express, R.string.route_type_regionalis_bus, R.string.stop_bus,
            R.color.red_500, R.style.MapRoute7, null, true),
    ORSZAGOS_BUS_EX(7, 202, R.drawable.ic_bus_express, R.string.route_type_orszagos_bus, R.string.stop_bus,
            R.color.red_500, R.style.MapRoute7, null, true),
    NEMZETKOZI_BUS_EX(8, 201, R.drawable.ic_bus_express, R.string.route_type_nemzetkozi_bus, R.string.stop_bus,
            R.color.red_500, R.style.MapRoute7, null, true),
    TRAIN(9, 2, R.drawable.ic_train, R.string.route_type_train, R.string.stop_train,
            R.color.material_red_500, R.style.MapRoute8, "VOP", true),
    TRAIN_EX(9, 100, R.drawable.ic_train, R.string.route_type_train, R.string.stop_train,
            R.color.material_red_500, R.style.MapRoute8, "VOP", false),
    SUBURBAN_RAILWAY(10, 109, R.drawable.ic_helyi_hev, R.string.route_type_hev, R.string.stop_hev,
            R.color.material_green_500, R.style.MapRoute9, "HP", false),
    REGIONAL_RAILWAY(11, 106, R.drawable.ic_regional_train, R.string.route_type_regional_train, R.string.stop_regional_train,
            R.color.material_orange_500, R.style.MapRoute8, "HP", false),
    TRAIN_IC(12, 102, R.drawable.ic_intrecity_train, R.string.route_type_intrecity_train, R.string.stop_intrecity_train,
            R.color.material_red_A400, R.style.MapRoute8, "VOP", false),
    TRAIN_EC(13, 103, R.drawable.ic_eurocity_train, R.string.route_type_eurocity_train, R.string.stop_intrecity_train,
            R.color.material_red_A700, R.style.MapRoute8, "VOP", false),
    CABLE_CAR(14, 1302, R.drawable.ic_cable_car, R.string.route_type_cable_car, R.string.stop_cable_car,
            R.color.material_brown_400, R.style.MapRoute10, null, false),
    FUNICULAR(15, 8, R.drawable.ic_mountain_railway, R.string.route_type_funicular, R.string.stop_funicular,
            R.color.material_deep_purple_500, R.style.MapRoute11, null, true),
    FUNICULAR_EX(15, 1400, R.drawable.ic_mountain_railway, R.string.route_type_funicular, R.string.stop_funicular,
            R.color.material_deep_purple_500, R.style.MapRoute11, null, false),
    FERRY(16, 4, R.drawable.ic_ferry, R.string.route_type_ferry, R.string.stop_ferry,
            R.color.material_teal_500, R.style.MapRoute12, null, true),
    FERRY_EX(16, 1200, R.drawable.ic_ferry, R.string.route_type_ferry, R.string.stop_ferry,
            R.color.material_teal_500, R.style.MapRoute12, null, false),
    GONDOLA(17, 7, R.drawable.ic_gondola, R.string.route_type_gondola, R.string.stop_gondola,
            R.color.material_lime_500, R.style.MapRoute13, null, true),
    GONDOLA_EX(17, 1201, R.drawable.ic_gondola, R.string.route_type_gondola, R.string.stop_gondola,
            R.color.material_lime_500, R.style.MapRoute13, null, false),
    NIGHTLY(18, 705, R.drawable.ic_night_bus, R.string.route_type_night_bus, R.string.stop_night_bus,
            R.color.gray_600, R.style.MapRoute6, null, false),
    SPACESHIP(19, 9999, R.drawable.ic_unknown, R.string.route_type_spaceship, R.string.stop_spaceship,
            R.color.gray_600, R.style.MapRoute6, null, false);

    /**
     * Resolved through AppContext.context on every read, so it follows the current resources and
     * needs that context set; toString reads it too.
     */
    val typeName: String
        get() = AppContext.context.getString(typeNameRes)

    /**
     * Converts colorRes to a colour int through Context.getColor on every read.
     */
    val color2: Int
        get() = AppContext.context.getColor(colorRes)

    companion object RouteTypeLookup {
        // sortedWith is stable, so entries with equal sortOrder keep declaration order, e.g. METRO
        // before METRO_EX and TRAM before TRAM_EX.
        val sortedTypes: List<RouteType> = values()
                .sortedWith(compareBy(RouteType::sortOrder))

        private val typeIds: List<Int> = values()
                .sortedWith(compareBy(RouteType::sortOrder))
                .map(RouteType::typeID)

        // Each term "r.type = N desc" puts rows whose comparison is true ahead of the rest.
        // Chaining the terms in sortOrder ranks rows by type: "r.type = 1 desc, r.type = 401 desc,
        // r.type = 0 desc, …" puts metro rows before tram rows. Types not in the enum match no
        // term and sort after all listed ones. The query this is spliced into must alias the route
        // table as r.
        val typeOrderClause = typeIds
                .map { "r.type = $it desc" }
                .joinToString(", ")
        // Same ranking, applied to the r.type_vehicle column.
        val vehicleTypeOrderClause = typeIds
                .map { "r.type_vehicle = $it desc" }
                .joinToString(", ")

        // The ids are distinct across entries, so at most one entry matches.
        fun findByTypeId(typeID: Int): RouteType? {
            return values().find { it.typeID == typeID }
        }

        // An unknown id does not throw. The also block is on the right side of ?:, so only a miss
        // returns OTHERS and reports a NullPointerException to CrashReporter. A repeated bad id is
        // reported on every call.
        fun getByTypeId(typeID: Int): RouteType {
            return findByTypeId(typeID) ?: getDefault()
                    .also { CrashReporter.report(NullPointerException("Missing or invalid type id == $typeID")) }
        }

        fun getDefault(): RouteType {
            return OTHERS
        }

        // Route types that are not hidden on animation
        val visibleTypes: List<RouteType>
            get() = values()
                    .filterNot(RouteType::hideOnAnimation)
    }

    /**
     * Reads typeName, so printing an entry needs AppContext.context available.
     */
    override fun toString(): String {
        return "Route id = $typeID name = $typeName"
    }
}
