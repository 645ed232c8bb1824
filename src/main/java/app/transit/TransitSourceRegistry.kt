/*
 * Chooses a TripSource for a GTFS id and falls back to TripSource.source when the setting is off
 * or no city matches. BudapestSource is built on the first lookup of id 2 and then reused.
 */
package app.transit

import app.budapest.BudapestSource
import app.preferences.AppPreferences

object TransitSourceRegistry {

    private enum class City(
        val gtfsId: Int,
        val source: Lazy<TripSource>,
    ) {
        BUDAPEST(
            2,
            lazy(
                initializer = {
                    return@lazy BudapestSource()
                }
            )
        ),
    }

    fun getTripSource(gtfsID: Int): TripSource {
        if (!AppPreferences.settingsInfo.isTripSourceEnabled()) {
            return TripSource.source
        }

        val city = City.entries.firstOrNull { it.gtfsId == gtfsID }
        return city?.source?.value ?: TripSource.source
    }
}
