package app.map.layer

import androidx.activity.ComponentActivity
import app.map.overlay.LocationHolder
import app.map.overlay.NearbyOverlayManager
import app.data.GtfsDatabaseManager
import app.data.GtfsDatabaseReader
import app.preferences.AppPreferences
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.drawnCircles
import com.huawei.hms.maps.drawnPolygons
import gtfsserver.GtfsSampleDatabase
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import hu.hd.sdk.startalizer.extension.maps.view.MapViewFrame
import huawei.map.adapter.HuaweiMapAdapter
import jalterix.layer.base.BaseTerkepLayer.ItemGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testutil.awaitMain
import java.sql.DriverManager

/**
 * The Home map's nearby layers, driven by the app's overlay manager through its Huawei map
 * extension over the stand-in map, around a stop of the sample database.
 */
@RunWith(RobolectricTestRunner::class)
class NearbyLayersTest {
    private val mainSquare = 46.2530 to 20.1480
    private lateinit var extension: HuaweiMapAdapter
    private lateinit var map: HuaweiMap
    private lateinit var manager: NearbyOverlayManager

    @Before
    fun openMap() {
        GtfsSampleDatabase.build(GtfsDatabaseManager.getCachedGtfsFile())
        AppPreferences.updateGtfsInfo { it.downloadedTime = "2026-01-01T00:00:00+0100" }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        extension = HuaweiMapAdapter(activity)
        var ready: HuaweiMap? = null
        // What the adapter's map initialisation does with the frame's map view.
        MapViewFrame(activity, null).huaweiMapView.apply {
            onCreate(null)
            getMapAsync(extension)
            getMapAsync(OnMapReadyCallback { ready = it })
        }
        awaitMain { ready != null }
        map = ready!!
        manager = NearbyOverlayManager(extension, activity)
    }

    private fun showAt(zoom: Float) {
        extension.moveToPosition(mainSquare, false, zoom)
        manager.scheduleRefresh(0)
    }

    private fun stopGroupIdsCircled(): Set<Int> = map.drawnCircles.mapNotNull { circle ->
        (circle.tag as? ItemGroup<*>)?.items?.filterIsInstance<StopGroupWithStops>()?.firstOrNull()?.stopGroup?.groupID
    }.toSet()

    private fun placeIdsDrawn(): Set<Int> = map.drawnPolygons.mapNotNull { polygon ->
        (polygon.tag as? ItemGroup<*>)?.items?.filterIsInstance<Place>()?.firstOrNull()?.id
    }.toSet()

    @Test
    fun theMapAroundAStopShowsItsBusyStopGroupsAndTheTownsHexagons() {
        showAt(14f)
        awaitMain { stopGroupIdsCircled().isNotEmpty() && placeIdsDrawn().isNotEmpty() }

        // Below zoom 15 only the groups at or above the median summed frequency get a circle.
        assertEquals(setOf(1, 4), stopGroupIdsCircled())
        // The town, not its district: regions stay out of the nearby places.
        assertEquals(setOf(1), placeIdsDrawn())
        // The calculator circle shows the searched radius (no tag: it cannot be tapped).
        assertEquals(1, map.drawnCircles.count { it.tag == null })
        awaitMain { LocationHolder.orCreate.stopGroup != null && LocationHolder.orCreate.place != null }
        assertEquals(1, LocationHolder.orCreate.stopGroup!!.stopGroup.groupID)
        assertEquals(1, LocationHolder.orCreate.place!!.id)
    }

    @Test
    fun stopGroupCirclesFollowTheZoomThresholds() {
        showAt(15.5f)
        awaitMain { stopGroupIdsCircled().size == 4 }
        // From zoom 15 every nearby group is circled.
        assertEquals(setOf(1, 2, 3, 4), stopGroupIdsCircled())

        // Below 13.5 the stop layer leaves the map, the towns come back.
        showAt(13f)
        awaitMain { stopGroupIdsCircled().isEmpty() && placeIdsDrawn().isNotEmpty() }
        assertTrue(map.drawnCircles.none { it.tag != null })

        // Zoomed in again, the towns leave the map: their layer ends at 14.5.
        showAt(15.5f)
        awaitMain { stopGroupIdsCircled().size == 4 && placeIdsDrawn().isEmpty() }
    }

    @Test
    fun zoomedOutAQuietTownNearTheCentreKeepsItsHexagon() {
        // Bétafalu, quieter than the median of the towns in view, moved to 11 km east of
        // Alfaváros; the camera a kilometre north of it.
        DriverManager.getConnection("jdbc:sqlite:${GtfsDatabaseManager.getCachedGtfsFile()}").use { connection ->
            connection.prepareStatement("update place_info set latitude = ?, center_latitude = ? where id = ?").apply {
                setDouble(1, 46.2530)
                setDouble(2, 46.2530)
                setInt(3, 3)
            }.executeUpdate()
        }
        GtfsDatabaseReader.isCacheInitialized()
        extension.moveToPosition(46.2620 to 20.2980, false, 9f)
        manager.scheduleRefresh(0)
        awaitMain { placeIdsDrawn().isNotEmpty() }
        assertEquals(setOf(1, 3), placeIdsDrawn())
    }
}
