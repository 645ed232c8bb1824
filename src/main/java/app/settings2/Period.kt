/*
 * Defines selectable periods, each with an integer value and the string sent to an API, plus
 * lookups that fall back to P_10.
 */
package app.settings2

import app.runtime.AppConfig

enum class Period(val period: Int, apiValue: String? = null, private val visible: Boolean) {
    P_10(10, visible = true),
    P_30(30, visible = true),
    P_MAX(-1, apiValue = "__max", visible = AppConfig.isDebug),;

    val apiValue: String

    /**
     * apiValue defaults to the number as text, so P_30 sends "30" while P_MAX sends its explicit
     * value.
     */
    init {
        this.apiValue = apiValue ?: period.toString()
    }

    val apiValue2: String
        get() = apiValue

    /**
     * In debug builds every entry is visible, including P_MAX.
     */
    val isVisible: Boolean
        get() = visible || AppConfig.isDebug

    val period2: Int
        get() = period;

    companion object {

        fun findByPeriod(value: Int) =
            entries.firstOrNull { it.period2 == value }

        fun findOrElse(value: Int?, other: () -> Period): Period {
            return value?.let { period ->
                findByPeriod(period)
            } ?: other()
        }

        fun findOrDefault(value: Int?): Period {
            return findOrElse(value) {
                Period.default
            }
        }

        val default: Period
            get() = Period.P_10

        /**
         * Drops P_MAX, whose period is -1, which leaves P_10 and P_30.
         */
        val positivePeriods: List<Period>
            get() = visiblePeriods.filter { it.period2 > 0 }

        val visiblePeriods: List<Period>
            get() = entries.filter { it.isVisible }
    }

    override fun toString(): String {
        return "Period => $period";
    }
}
