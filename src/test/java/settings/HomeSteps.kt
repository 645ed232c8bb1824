/*
 * Shared UI steps for Robolectric tests: opening Home's drawer, tapping a RecyclerView row by its
 * text, making a choice in a settings sheet, and checking for a message shown as a snackbar or a
 * toast. tapRow waits for the text itself, so callers do not need to settle the list first.
 */
package settings

import browse.texts
import testutil.openDrawer
import testutil.tap
import browse.all
import browse.awaitText
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.map.DrawerFragment
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import ui.sheet.AdapterSheetFragment

/** The user opens the drawer. */
fun ActivityController<HomeActivity>.drawer(): DrawerFragment = get().openDrawer()

/** Taps the row of [list] whose [textId] view reads [title], scrolled into view. */
fun tapRow(list: RecyclerView, title: String, textId: Int = R.id.title) {
    list.awaitText(title)
    // first throws if no shown view with that id and text exists, so a missing row fails the test
    // at this point.
    var row: View = list.all().first { it.isShown && it.id == textId && (it as TextView).text.toString() == title }
    // Climbs from the text view to the list's direct child, so the tap lands on the item view the
    // list holds rather than on an inner TextView.
    while (row.parent !== list) row = row.parent as View
    row.tap()
}

/** Taps the row showing [text] in a settings sheet and confirms. */
fun choose(sheet: AdapterSheetFragment, text: String) {
    tapRow(sheet.binding.list, text, R.id.text)
    sheet.binding.secondaryButton.tap()
}

/** Whether [activity] shows [message], as a snackbar on its window or as a toast. */
fun shows(activity: Activity, message: String): Boolean {
    // Running the main looper's queued tasks first lets a snackbar or toast posted by a preceding
    // tap appear before the check.
    shadowOf(Looper.getMainLooper()).idle()
    // Only the latest toast is compared, so an earlier toast with the same text no longer counts
    // once another toast has been shown.
    return message in activity.window.decorView.texts() || ShadowToast.getTextOfLatestToast() == message
}
