/*
 * Feeds network and date or time events to NetworkStateReceiver and DateTimeReceiver and checks
 * what their listeners receive. Network events go through the callback the receiver registered
 * with the ConnectivityManager. The capabilities are set before each event, so the receiver reads
 * the matching state. Date and time events arrive as broadcasts, and each listener call carries a
 * change type. Every step waits on the main thread, because subscriptions and deliveries happen
 * asynchronously.
 */
package app.receivers

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import testutil.awaitMain
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The test has a sandbox of its own (its instrumented package): each receiver registers itself
 * once per process, with the app (and its ConnectivityManager) that first uses it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.receivers"])
class ReceiversTest {
    /**
     * A getter, so the application is looked up on each use.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun networkChangesReachTheListenersOncePerState() {
        val states = CopyOnWriteArrayList<Boolean>()
        val listener = object : NetworkStateReceiver.NetworkListener {
            override fun onNetworkStateChanged(enabled: Boolean) {
                states.add(enabled)
            }
        }
        NetworkStateReceiver.subscribe(listener)
        awaitMain { NetworkStateReceiver.hasSubscribers() }

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single() also checks that exactly one network callback was registered, the receiver's.
        val callback = shadowOf(connectivity).networkCallbacks.single()
        val network = connectivity.activeNetwork!!
        // A Wi-Fi network with validated internet is set up before onAvailable, so the receiver
        // sees a working connection.
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().apply {
            shadowOf(this).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(this).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // onAvailable is sent twice on purpose; the listener receives true once, since the state
        // did not change.
        callback.onAvailable(network)
        callback.onAvailable(network)
        awaitMain { states.isNotEmpty() }
        assertEquals(listOf(true), states)

        // The capabilities are emptied before onLost, so the network now reads as disconnected and
        // false is delivered.
        shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        callback.onLost(network)
        awaitMain { states.size == 2 }
        assertEquals(listOf(true, false), states)
    }

    @Test
    fun dateChangeReachesTheListenersWithItsType() {
        val types = CopyOnWriteArrayList<DateTimeReceiver.DateTimeListener.ChangeType>()
        DateTimeReceiver.subscribe(object : DateTimeReceiver.DateTimeListener {
            override fun onDateTimeChanged(newTimestampt: Long, dateFormatted: String, timeFormatted: String,
                                           type: DateTimeReceiver.DateTimeListener.ChangeType) {
                types.add(type)
            }
        })
        awaitMain { DateTimeReceiver.hasSubscribers() }

        context.sendBroadcast(Intent(Intent.ACTION_DATE_CHANGED))
        awaitMain { types.isNotEmpty() }
        // Each broadcast action maps to its own change type, delivered in the order sent.
        context.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        awaitMain { types.size == 2 }
        assertEquals(
            listOf(DateTimeReceiver.DateTimeListener.ChangeType.DATE_CHANGE, DateTimeReceiver.DateTimeListener.ChangeType.TIME_TICK),
            types
        )
    }
}
