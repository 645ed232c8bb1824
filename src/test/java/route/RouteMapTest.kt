/*
 * Opens route 7 with the shared Timetable, switches to the map tab, and inspects the markers and
 * polylines drawn on the map found in the page. Marker taps go straight through the map's private
 * markerClickListener, read by reflection, and the stop menu's items are then tapped by text, with
 * the resulting toast, clipboard and started intent checked. The full-map launch intent is built
 * into a FullScreenMapActivity twice: once as launched, and once with a provider key nothing
 * holds. The After method closes the timetable only if the test got far enough to create it.
 */
package route

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import app.details.StopMenuSheet
import app.timetable.StopAsPayload
import browse.shownMap
import browse.settle
import browse.tapText
import com.google.android.material.tabs.TabLayout
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.drawnMarkers
import com.huawei.hms.maps.drawnPolylines
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.FullScreenMapActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import routedetail.RouteDetailsMapFragment
import testutil.awaitMain
import testutil.tap

/**
 * Route 7's map tab draws the route's shape, from its first stop to its last, and its stops on
 * the (Huawei stand-in) map; a tap on a stop marker opens the stop menu, which copies the
 * coordinates and opens a map app; the "full map" button opens FullScreenMapActivity, which closes
 * when its provider is gone.
 */
@RunWith(RobolectricTestRunner::class)
class RouteMapTest {
    private lateinit var timetable: Timetable

    @After
    fun close() { if (::timetable.isInitialized) timetable.close() }

    @Test
    fun theMapTabDrawsTheRouteAndItsStopMenuCopiesAndOpensTheStop() {
        timetable = Timetable()
        val activity = timetable.activity
        // Tab 2 is the map.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.view.tap()
        val page = activity.shown(RouteDetailsMapFragment::class).requireView()
        val map = page.shownMap()
        // settle runs on every poll so the map can draw; 3 stop markers and a single route line
        // mean the drawing is complete.
        awaitMain(400) { settle(page); map.drawnMarkers.size == 3 && map.drawnPolylines.size == 1 }
        // The line runs along the shape from the first stop (Fő tér) to the last (Egyetem).
        assertEquals(listOf(46.253 to 20.148, 46.26 to 20.16, 46.248 to 20.155),
            map.drawnPolylines.single().points.map { Math.round(it.latitude * 1e6) / 1e6 to Math.round(it.longitude * 1e6) / 1e6 })
        val stop = activity.provider.requireConfig().selectedStop
        // Picks the marker whose tag is the selected stop's payload, built from its stop set ID
        // and index.
        val marker = map.drawnMarkers.first { it.tag == StopAsPayload(stop.stopSetID, stop.index) }
        // The click listener is taken from the map's private field and called directly with the
        // marker.
        val markerTap = HuaweiMap::class.java.getDeclaredField("markerClickListener").apply { isAccessible = true }.get(map) as HuaweiMap.OnMarkerClickListener
        fun stopMenu() = activity.shown(StopMenuSheet::class).requireView()

        markerTap.onMarkerClick(marker)
        stopMenu().tapText("Koordináták másolása")
        // The toast and the clipboard both carry the stop's coordinates in the same "lat, lng"
        // text.
        awaitMain { ShadowToast.getTextOfLatestToast() == "Helyzet másolva\n46.2531, 20.1479" }
        assertEquals("46.2531, 20.1479", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        markerTap.onMarkerClick(marker)
        stopMenu().tapText("Megnyitás térképen")
        awaitMain { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        // A geo URI centred on the stop, with the same point as its query and a label in
        // parentheses after it.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("geo:46.2531,20.1479?q=46.2531,20.1479("))

        page.findViewById<View>(R.id.menu_show_on_full_map).tap()
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val launch = shadowOf(activity).nextStartedActivity
        assertEquals(FullScreenMapActivity::class.java.name, launch.component!!.className)
        // Built from the very intent the page started, so it gets the provider key that page
        // registered.
        val fullMap = Robolectric.buildActivity(FullScreenMapActivity::class.java, launch).setup()
        assertFalse(fullMap.get().isFinishing)
        fullMap.pause().stop().destroy()

        // A provider key nothing holds: the whole task closes.
        val gone = Robolectric.buildActivity(FullScreenMapActivity::class.java, Intent(launch).putExtra("BUNDLE_TAG_PROVIDER_KEY", "nincs")).create()
        // A provider key with nothing behind it makes the activity finish during create.
        assertTrue(gone.get().isFinishing)
        gone.destroy()
    }
}
