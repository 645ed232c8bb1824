/*
 * Tests Home's map with HuaweiMapAdapter as the map extension. One test starves memory so the map
 * cannot start, then frees memory and replays a lost and regained connection through the network
 * callback. Another checks the sheet's touch handling, the camera padding and panning with the
 * Home helper. The last checks the Play services gate. The controller sits in a nullable field so
 * the shared teardown destroys whatever screen a test started.
 */
package home

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import app.map3.AbstractMapExtension
import app.maps.FeatureGate
import app.preferences.AppPreferences
import app.receivers.NetworkStateReceiver
import browse.Home
import browse.frame
import browse.mainSquare
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.HomeActivity
import huawei.map.adapter.HuaweiMapAdapter
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import testutil.HostScreen
import testutil.awaitMain
import testutil.installSampleDatabase
import testutil.startFromLauncher
import browse.texts
import testutil.touch
import testutil.drag
import testutil.tap
import java.time.Duration

/**
 * The Home screen's map (the app's Huawei map
 * extension over the stand-in map, as on a device without Play services).
 */
@RunWith(RobolectricTestRunner::class)
class HomeMapTest {
    private var home: ActivityController<HomeActivity>? = null
    private val activity get() = home!!.get()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun close() {
        home?.pause()?.stop()?.destroy()
    }

    /**
     * mb shl 20 turns megabytes into bytes: 100 gives 104,857,600. Total memory is fixed at 4 GB
     * (4 shl 30).
     */
    private fun setAvailableMemoryMb(mb: Long) = shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
        ActivityManager.MemoryInfo().apply { availMem = mb shl 20; totalMem = 4L shl 30 })

    /**
     * Material shows one message at a time, and one queued behind another is held only weakly: a
     * garbage collection can drop it before it shows. A message an earlier test's screen still
     * showed (its timeout never ran) is dismissed first: a message of this test's own takes its
     * turn, then ends.
     */
    private fun dismissEarlierMessages() {
        // A separate host activity gives the message a root view that belongs to no earlier test.
        val host = Robolectric.buildActivity(HostScreen::class.java).setup()
        val message = Snackbar.make(host.get().findViewById(android.R.id.content), "", Snackbar.LENGTH_SHORT)
        message.show()
        awaitMain { message.isShown }
        message.dismiss()
        // Waiting until the message is neither shown nor queued leaves the queue empty for the
        // next one.
        awaitMain { !message.isShownOrQueued }
        host.pause().stop().destroy()
    }

    @Test
    fun aMapThatCouldNotStartIsMadeWhenTheConnectionComesBack() {
        installSampleDatabase()
        // 100 MB available is the low-memory case that keeps the map from being made.
        setAvailableMemoryMb(100)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The system's calls to the app's network callback.
        val callback = NetworkStateReceiver.ConnectivityCallback()
        val network = connectivity.activeNetwork!!
        // Wi-Fi with the internet and validated capabilities is what the receiver is shown as
        // online.
        val online = ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // the receiver (one for the process) has seen this device online, whatever an earlier
        // screen saw: its check runs on the main looper 400 ms after the call
        shadowOf(connectivity).setNetworkCapabilities(network, online)
        callback.onAvailable(network)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        // Cleared before Home starts, so the low-memory message shows at once instead of waiting
        // in the queue.
        dismissEarlierMessages()
        home = startFromLauncher(HomeActivity::class.java)
        // The cast holds because, without Play services, the extension is Huawei's (the last test
        // checks this).
        val extension = activity.getListPage().mapController as HuaweiMapAdapter
        val lowMemory = app.getString(R.string.error_not_available_min_ram)
        awaitMain { activity.window.decorView.texts().contains(lowMemory) }
        assertFalse(extension.hasMap())
        // the message ends, so that the next one is not queued behind it
        awaitMain { !activity.window.decorView.texts().contains(lowMemory) }

        // Memory is freed; the connection drops and comes back.
        setAvailableMemoryMb(2048)
        // Capabilities with no transport or internet mark the network offline before onLost is
        // called.
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        callback.onLost(network)
        awaitMain { activity.window.decorView.texts().contains(app.getString(R.string.error_no_internet_connection)) }
        shadowOf(connectivity).setNetworkCapabilities(network, online)
        callback.onAvailable(network)
        // The connection's return, after memory was freed, is what makes the map here.
        awaitMain { extension.hasMap() }
    }

    /**
     * Home rests with its card half up, under the map; a finger on the map, between the chip
     * row and the card, holds the sheet still until it is lifted. After a search is closed (the sheet
     * collapses), the user pans the map from the main square to Bétafalu: its stop groups are drawn
     * and the camera is stored; a rightward drag over the map pans it.
     */
    @Test
    fun panningToAnotherTownDrawsItsStopGroupsAndStoresTheCamera() {
        val browsing = Home().also { home = it.controller }
        val card = activity.getSecondPage().binding.cardRoot
        val chips = activity.getSecondPage().binding.viewPageTitle.tabs
        awaitMain { browsing.sheet.isHalfExpanded() && chips.height > 0 }
        // getLocationInWindow fills [x, y]; index 1 is the top, and adding the height gives the
        // chips' bottom edge in window pixels.
        val chipsBottom = IntArray(2).also { chips.getLocationInWindow(it) }[1] + chips.height
        val cardTop = IntArray(2).also { card.getLocationInWindow(it) }[1]
        assertTrue("card top $cardTop, chips end $chipsBottom", cardTop > chipsBottom)
        val sheet = BottomSheetBehavior.from(card)
        // touch holds the finger down while its block runs. The sheet must not be draggable during
        // the press and must be draggable again after the lift.
        touch(activity.window.decorView, card.width / 2f, (chipsBottom + cardTop) / 2f) { assertFalse(sheet.isDraggable) }
        assertTrue(sheet.isDraggable)
        // the camera centres on the map the card leaves in sight: the map's bottom padding is the card's visible height
        awaitMain { activity.getOffsetsString().split(",")[3].toInt() == (card.parent as View).height - card.top }

        browsing.showMapAt(mainSquare, 15.5f)
        awaitMain { 1 in browsing.circledStopGroups() }
        // a search, closed with the search bar's back icon, leaves the sheet collapsed
        browsing.homeAction("Keresés")
        browsing.type("Piac")
        activity.getSecondPage().binding.viewPageTitle.root.findViewById<View>(R.id.leadingAction).tap()
        // The wait needs both the behaviour's collapsed state and the helper's settled check.
        awaitMain { activity.window.decorView.frame(); sheet.state == BottomSheetBehavior.STATE_COLLAPSED && browsing.sheet.isSettled() }
        // The pair is (latitude, longitude), and the stored camera centre must equal it as a pair.
        val betafalu = 46.4020 to 20.2980
        activity.getListPage().mapController.moveToPosition(betafalu, false, 15.5f)
        awaitMain { 5 in browsing.circledStopGroups() && AppPreferences.getSettingsInfo().lastCameraCenter?.toPair() == betafalu }

        // a rightward drag over the map, under the chip row, pans it west
        val map = browsing.huaweiMap()!!
        // 40 px below the chips keeps the drag on the map and off the chip row.
        val y = chipsBottom + 40f
        drag(activity.window.decorView, 40f, y, card.width - 40f, y)
        // Dragging right moves the view west, so the camera's longitude drops below 20.2980.
        awaitMain { map.cameraPosition.target.longitude < betafalu.second }
    }

    /** Without Play services the security provider update is skipped and the map is Huawei's. */
    @Test
    fun withoutPlayServicesTheProviderUpdateIsSkippedAndTheMapIsHuaweis() {
        // The test environment has no Play services, so the gate reports false before the update
        // dialog call.
        assertFalse(FeatureGate.isPlayServicesAvailable())
        FeatureGate.showUpdateDialog()
        assertTrue(AbstractMapExtension.getMapExtension(app) is HuaweiMapAdapter)
    }
}
