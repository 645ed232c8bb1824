/*
 * Helpers the info tests share for a running Home activity. They open a sheet page from the
 * drawer, read the next started intent with any chooser unwrapped, and let delayed one-time work
 * run through WorkManager's test driver.
 */
package info

import testutil.openDrawer
import testutil.page
import testutil.settle
import browse.tapText
import android.content.Intent
import androidx.work.testing.WorkManagerTestInitHelper
import app.home.agency.AbstractAgencyFragment
import app.menu.MenuItemType
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.modul.receiver.LocalServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the drawer, taps the row of [item] and waits for the sheet page [page]. */
fun <T : AbstractAgencyFragment<*, *>> ActivityController<HomeActivity>.openFromDrawer(item: MenuItemType, page: Class<T>): T {
    val home = get()
    val drawer = home.openDrawer()
    drawer.binding.rvContent.tapText(home.getString(item.nameRes))
    // settle lets the sheet's page change finish before page looks it up.
    settle()
    return page(page)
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
    // Finished works are skipped; only the waiting ones have an initial delay left to mark as met.
    LocalServer.workManager.getWorkInfosForUniqueWork("WORK_AT_IMMEDIATELY").get()
        .filter { !it.state.isFinished }.forEach { driver.setInitialDelayMet(it.id) }
}
