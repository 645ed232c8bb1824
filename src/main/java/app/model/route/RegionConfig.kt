/*
 * Enumerates the selectable regions, each with a config id, a display title and national and
 * visibility flags, and looks entries up by config id, with the MÁV-Volán entry as the default.
 */
package app.model.route

import app.runtime.AppConfig

@Suppress("unused")
enum class RegionConfig(val configID: String, val title: String, val isNational: Boolean = false, val isVisible: Boolean = true) {
    BUDAPEST("budapest", "Budapest"),
    HUNGARY("hungary", "Magyarország", isNational = true),
    KECSKEMET("kecskemet", "Kecskemét"),
    /**
     * This argument is evaluated once, when the enum class is initialized, and the stored value
     * then stays fixed for the entry.
     */
    MAV_VOLAN("mav_volan", "MÁV-Volán", isNational = true, isVisible = AppConfig.isMavVolanVisible()),
    MISKOLC("miskolc", "Miskolc"),
    PECS("pecs", "Pécs"),
    SZEGED("szeged", "Szeged");

    @Suppress("MemberVisibilityCanPrivate")
    companion object Lookup {
        /**
         * Region returned by getDefault()
         */
        private val mavVolan = getByConfigId("mav_volan")

        /**
         * Throws a NullPointerException through !! when no entry matches; use findByConfigId for
         * ids that may be unknown.
         */
        fun getByConfigId(configID: String): RegionConfig {
            return findByConfigId(configID)!!
        }

        /**
         * Linear, case-sensitive scan over a fresh values() array; returns null for an unknown id.
         */
        fun findByConfigId(configID: String): RegionConfig? {
            return values().find { it.configID == configID }
        }

        fun getDefault(): RegionConfig {
            return mavVolan
        }
    }
}
