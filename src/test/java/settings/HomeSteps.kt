package settings

import testutil.texts
import testutil.settle
import testutil.rows
import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.map.DrawerFragment
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import ui.sheet.AdapterSheetFragment

/** The user swipes to the drawer. */
fun ActivityController<HomeActivity>.drawer(): DrawerFragment {
    get().binding.secondaryPager.setCurrentItem(0, false)
    settle()
    return get().supportFragmentManager.fragments.filterIsInstance<DrawerFragment>().single()
}

/** Lays [list] out and taps its row whose [textId] view reads [title]. */
fun tapRow(list: RecyclerView, title: String, textId: Int = R.id.title) {
    rows(list).first { it.findViewById<TextView?>(textId)?.text?.toString() == title }
        .performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the row showing [text] in a settings sheet and confirms. */
fun choose(sheet: AdapterSheetFragment, text: String) {
    tapRow(sheet.binding.list, text, R.id.text)
    sheet.binding.secondaryButton.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Whether [activity] shows [message], as a snackbar on its window or as a toast. */
fun shows(activity: Activity, message: String): Boolean {
    shadowOf(Looper.getMainLooper()).idle()
    return message in texts(activity.window.decorView) || ShadowToast.getTextOfLatestToast() == message
}
