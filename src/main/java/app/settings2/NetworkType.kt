/*
 * Enumerates network choices for updates, each with name, description and icon resources. The
 * strings are resolved through AppContext on every access, so AppContext.init must have run first.
 */
package app.settings2

import androidx.annotation.DrawableRes
import app.context.AppContext
import hu.hd.jalterix.R

enum class NetworkType(private val baseNameRes: Int, private val descriptionRes: Int, @DrawableRes val iconRes: Int) {
    All(R.string.update_over_any_network, R.string.update_over_any_network_description, R.drawable.ic_all_inclusive_24px),
    WIFI(R.string.update_over_wifi, R.string.update_over_wifi_description, R.drawable.ic_wifi_24px),
    MOBILE(R.string.update_over_metered, R.string.update_over_metered_description, R.drawable.ic_network_cell_24px)
    ;

    val baseName: String
        get() = AppContext.resources3.getString(baseNameRes)

    val description: String
        get() = AppContext.resources3.getString(descriptionRes)

    /**
     * The id is the declaration position (All 0, WIFI 1, MOBILE 2), so reordering entries changes
     * which entry a stored id maps to, and findById returns null for an unknown id.
     */
    val id: Int
        get() = ordinal

    companion object {
        fun findById(id: Int) =
            entries.firstOrNull { it.id == id }
    }
}
