/*
 * Each test starts Home through startHome and works on DrawerFragment's binding; the controller is
 * torn down after each test. Rows are found by their MenuItemType in the FlexibleAdapter and
 * tapped once their view holder exists. Items that leave the app show a confirmation sheet; its
 * confirm control is tapped and the started Intent is read from the activity's shadow. The tests
 * cover the external links with and without the Facebook app, the 15-tap unlock of extra rows, and
 * the long press on the header row.
 */
package home

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import app.facebook.FacebookGroupFragment
import app.facebook.FacebookPageFragment
import app.dev.DevSettings
import app.menu.MenuItemType
import app.rate.RateFragment
import app.screen.intent.InstagramFragment
import app.sheet2.SheetDialogFragment
import app.ui.list.FilterableListItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.app.activity.TutorialActivity
import hu.hd.jalterix.app.activity.main.LinesActivity
import hu.hd.sdk.startalizer.exception.TestException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.awaitMain
import testutil.tap
import testutil.openDrawer
import testutil.startHome
import browse.texts
import settings.shows

/**
 * The Home screen's drawer, as a returning user opens it (the sample database installed, the
 * launcher followed to Home): its social, rate, website and privacy items open their apps and
 * pages; 15 taps on its icon unlock the dev tools; a long press on its header row shows the version.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private lateinit var home: ActivityController<HomeActivity>
    /**
     * Read through the controller on each use, so it names the activity the current test started.
     */
    private val activity get() = home.get()
    private val pager get() = activity.binding.secondaryPager

    @Before
    fun open() {
        home = startHome()
    }

    @After
    fun close() {
        home.pause().stop().destroy()
    }

    /** The user touches the search bar's drawer icon. */
    private fun openDrawer() {
        activity.openDrawer()
    }

    /** Taps the drawer row of [type]. */
    private fun tap(type: MenuItemType) {
        val rows = activity.drawer.binding.rvContent
        val adapter = rows.adapter as FlexibleAdapter<*>
        // position is the first adapter index whose FilterableListItem carries type; first throws
        // when no row has it, so a missing row fails the test here.
        val position = (0 until adapter.itemCount).first { (adapter.getItem(it) as? FilterableListItem)?.data == type }
        // The row may be off screen, so it is scrolled to and the tap waits until a view holder
        // exists for it.
        rows.scrollToPosition(position)
        awaitMain { rows.findViewHolderForAdapterPosition(position) != null }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.tap()
    }

    private inline fun <reified T : SheetDialogFragment> shownSheet(): T {
        // Waits until a fragment of type T is attached; single() then also fails if two such
        // sheets were stacked.
        awaitMain { activity.supportFragmentManager.fragments.any { it is T } }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** Taps [type], confirms the sheet it shows (asking before the app is left) and returns what that starts. */
    private inline fun <reified T : SheetDialogFragment> confirmSheetOf(type: MenuItemType): Intent {
        openDrawer()
        tap(type)
        val shown = shownSheet<T>()
        // The sheet's non-empty texts, in view order, must be exactly these five.
        assertEquals(listOf("Másik alkalmazás", "Megnyitás egy másik alkalmazásban", "Menetrend", "Később", "Rendben"),
            shown.requireView().texts().filter { it.isNotEmpty() })
        // After the confirm tap the main looper is idled, so the started activity is recorded
        // before it is read.
        shown.binding.badge.tap()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun socialRateWebsiteAndPrivacyItemsOpenTheirAppsAndPages() {
        // Without the Facebook app: its web pages.
        assertEquals("https://www.fb.me/example.page", confirmSheetOf<FacebookPageFragment>(MenuItemType.FACEBOOK).dataString)
        assertEquals("https://www.facebook.com/groups/example.group", confirmSheetOf<FacebookGroupFragment>(MenuItemType.FORUM).dataString)
        // With it installed: the app's own links.
        val facebookApp = ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity")
        // Registering a launcher activity for the Facebook package makes it count as installed,
        // which switches both links to the fb scheme.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(facebookApp)
            addIntentFilterForActivity(facebookApp, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        assertEquals("fb://page/1000000000001", confirmSheetOf<FacebookPageFragment>(MenuItemType.FACEBOOK).dataString)
        assertEquals("fb://group/1000000000002", confirmSheetOf<FacebookGroupFragment>(MenuItemType.FORUM).dataString)

        val instagram = confirmSheetOf<InstagramFragment>(MenuItemType.INSTAGRAM)
        // Instagram's intent is checked by package as well as data, so it targets the app
        // directly.
        assertEquals("com.instagram.android", instagram.`package`)
        assertEquals("http://instagram.com/_u/example.profile", instagram.dataString)

        assertEquals("market://details?id=hu.hd.jalterix.mav", confirmSheetOf<RateFragment>(MenuItemType.RATE).dataString)

        // Website and privacy open without a sheet, so their intents are read straight after the
        // tap.
        openDrawer()
        tap(MenuItemType.WEBSITE)
        assertEquals("https://www.schedule-app.example/", shadowOf(activity).nextStartedActivity.dataString)
        openDrawer()
        tap(MenuItemType.PRIVACY_POLICY)
        assertEquals("https://www.schedule-app.example/adatvedelmi-iranyelvek/", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun fifteenTapsOnTheIconUnlockTheDevTools() {
        openDrawer()
        val header = activity.drawer.binding
        fun rowTypes() = (header.rvContent.adapter as FlexibleAdapter<*>).currentItems.mapNotNull { (it as? FilterableListItem)?.data }
        // Fourteen taps leave the extra rows hidden. The fifteenth shows imgDetail and appends
        // four rows at the end of the list.
        repeat(14) { header.imgLoading.tap() }
        assertTrue(MenuItemType.CRASH_TEST !in rowTypes())
        header.imgLoading.tap()
        assertEquals(View.VISIBLE, header.imgDetail.visibility)
        assertEquals(listOf(MenuItemType.LINES_OLD, MenuItemType.TUTORIAL, MenuItemType.CRASH_TEST, MenuItemType.FIREBASE_TOKEN),
            rowTypes().takeLast(4))

        tap(MenuItemType.TUTORIAL)
        assertEquals(TutorialActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        tap(MenuItemType.LINES_OLD)
        assertEquals(LinesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The crash test throws on the main thread (the crash screen library takes it from there).
        val thrown = runCatching { tap(MenuItemType.CRASH_TEST) }.exceptionOrNull()
        assertTrue(thrown is TestException || thrown?.cause is TestException)
    }

    @Test
    fun longPressOnTheHeaderRowShowsTheVersion() {
        openDrawer()
        // hold = true makes the tap a long press.
        activity.drawer.binding.rlLoading.tap(hold = true)
        // The expected text joins the version name with DevSettings' status text.
        assertTrue(shows(activity, "4.0.1_stabile - " + DevSettings.statusText()))
    }
}
