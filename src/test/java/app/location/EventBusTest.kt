/*
 * Subscribes a listener to EventBus, lets the platform LocationManager report a fix, and checks
 * that the fix reaches the listener and is kept as the last location. The location permissions are
 * granted before the subscription, so the provider's first start finds them. Subscribing and
 * unsubscribing reach LocationProvider asynchronously, so the test waits for each change before it
 * goes on.
 */
package app.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testutil.awaitMain
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A device fix reaches the event bus's subscribers through the platform location source. The test
 * has a sandbox of its own (its instrumented package): LocationProvider starts its updates once per
 * process, when first used with the permission granted, on that test's LocationManager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.location"])
class EventBusTest {
    /**
     * Builds a GPS fix at the given point, stamped with the current time and with 5 m accuracy.
     */
    private fun fix(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
        accuracy = 5f
    }

    @Test
    fun requestedFixIsDeliveredToSubscribers() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val received = CopyOnWriteArrayList<Location>()
        val subscriber = object : Listener {
            override fun onLocationChanged(location: Location) {
                received.add(location)
            }
        }
        EventBus.subscribe(subscriber)
        // The subscription is handed on to LocationProvider later, so the test waits until the
        // provider reports a subscriber.
        awaitMain { LocationProvider.hasSubscribers() }

        EventBus.requestUpdate(true)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The shadow LocationManager passes the simulated fix to the listeners registered with it,
        // which is how it reaches the provider.
        shadowOf(locationManager).simulateLocation(fix(47.4979, 19.0402))
        awaitMain { received.isNotEmpty() }

        assertEquals(47.4979, received.single().latitude, 1e-9)
        // lastLocation holds the fix as a latitude and longitude pair.
        assertEquals(Pair(47.4979, 19.0402), EventBus.lastLocation)

        EventBus.unsubscribe(subscriber)
        // The test waits until the provider has no subscribers left, so none remain after it ends.
        awaitMain { !LocationProvider.hasSubscribers() }
    }
}
