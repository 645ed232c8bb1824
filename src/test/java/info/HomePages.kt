package info

import testutil.texts
import testutil.settle
import testutil.page
import testutil.rows
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import app.home.agency.AbstractAgencyFragment
import app.map.DrawerFragment
import app.menu.MenuItemType
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.modul.receiver.LocalServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Swipes to the drawer, taps the row of [item] and waits for the sheet page [page]. */
fun <T : AbstractAgencyFragment<*, *>> ActivityController<HomeActivity>.openFromDrawer(item: MenuItemType, page: Class<T>): T {
    val home = get()
    home.binding.secondaryPager.setCurrentItem(0, false)
    settle()
    val drawer = home.supportFragmentManager.fragments.filterIsInstance<DrawerFragment>().single()
    tap(drawer.binding.rvContent, home.getString(item.nameRes))
    settle()
    return page(page)
}

/** Taps the text [text] in a row of [list]: the nearest view around it that takes taps. */
fun tap(list: ViewGroup, text: String) {
    val row = rows(list).first { text in texts(it) }
    var target = textView(row, text)!!
    while (!target.hasOnClickListeners() && target !== row) target = target.parent as View
    target.performClick()
}

private fun textView(view: View, text: String): View? = when (view) {
    is TextView -> view.takeIf { it.text.toString() == text }
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
    else -> null
}

/** The next screen Home started, with a chooser's wrapped intent taken out. */
fun ActivityController<HomeActivity>.nextStarted(): Intent {
    val intent = shadowOf(get()).nextStartedActivity!!
    @Suppress("DEPRECATION")
    return if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra(Intent.EXTRA_INTENT)!! else intent
}

/** Lets the one-time work waiting for its initial delay run (Home schedules its check 1 s late). */
fun runDelayedWork() {
    val driver = WorkManagerTestInitHelper.getTestDriver(RuntimeEnvironment.getApplication())!!
    LocalServer.workManager.getWorkInfosForUniqueWork("WORK_AT_IMMEDIATELY").get()
        .filter { !it.state.isFinished }.forEach { driver.setInitialDelayMet(it.id) }
}
