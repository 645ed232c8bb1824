/*
 * Shows the route map's information sheet through BottomSheet.
 */
package app.dialog

import androidx.fragment.app.FragmentManager
import app.details.BottomSheet
import hu.hd.jalterix.R

/**
 * Shows the app's small informational sheets.
 */
object DialogHelper {

    fun getInstance(): DialogHelper = this

    /** The route map's sheet: what the map shows, with a button that closes it. */
    fun showMapDialog(manager: FragmentManager?) {
        // Without a fragment manager, nothing is shown.
        manager ?: return
        // Only a close button is set, so the sheet offers no other choice.
        BottomSheet.BottomSheetBuilder()
            .setTitle(R.string.route_detail_map)
            .setMessage(R.string.no_route_see_on_map)
            .setCancelText(R.string.common_close)
            .build()
            .show(manager)
    }
}
