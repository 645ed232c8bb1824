package settings

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.agency.AbstractAgencyFragment
import app.map.DrawerFragment
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testutil.awaitMain
import ui.sheet.AdapterSheetFragment

/**
 * Runs the main looper and draws Home until its pagers have settled: an animated page change
 * scrolls only while the screen is drawn, and Robolectric draws nothing by itself.
 */
fun ActivityController<HomeActivity>.settle() {
    val home = get()
    val canvas = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
    awaitMain {
        home.window.decorView.draw(canvas)
        home.binding.secondaryPager.isIdle && home.getSecondPage().binding.viewPager.isIdle
    }
}

/** The sheet page of class [page] that Home shows now (resumed), once it does. */
fun <T : AbstractAgencyFragment<*, *>> ActivityController<HomeActivity>.page(page: Class<T>): T {
    var found: T? = null
    awaitMain {
        found = get().getSecondPage().childFragmentManager.fragments.filterIsInstance(page)
            .firstOrNull { it.isResumed && it.view != null }
        found != null
    }
    return found!!
}

/** The user swipes to the drawer. */
fun ActivityController<HomeActivity>.drawer(): DrawerFragment {
    get().binding.secondaryPager.setCurrentItem(0, false)
    settle()
    return get().supportFragmentManager.fragments.filterIsInstance<DrawerFragment>().single()
}

/** Lays [list] out and taps its row whose [textId] view reads [title]. */
fun tapRow(list: RecyclerView, title: String, textId: Int = R.id.title) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    list.layout(0, 0, 1000, list.measuredHeight)
    (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView?>(textId)?.text?.toString() == title }
        .performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the row showing [text] in a settings sheet and confirms. */
fun choose(sheet: AdapterSheetFragment, text: String) {
    tapRow(sheet.binding.list, text, R.id.text)
    sheet.binding.secondaryButton.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Every text shown under [view], depth first. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Whether [activity] shows [message], as a snackbar on its window or as a toast. */
fun shows(activity: Activity, message: String): Boolean {
    shadowOf(Looper.getMainLooper()).idle()
    return message in texts(activity.window.decorView) || ShadowToast.getTextOfLatestToast() == message
}
