/*
 * Exercises the location permission flow of PermissionHelper under Robolectric by subscribing a
 * recording listener, building a plain Activity, and then either granting the permissions through
 * the shadow application or feeding a result into onRequestPermissionsResult. Every callback is
 * recorded as a string, so each test compares the exact callbacks and their order. activity()
 * subscribes and waits for a subscriber before the activity exists, so no callback from the
 * request can be missed.
 */
package sdk.provider

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.provider.PermissionHelper.PermissionType
import testutil.awaitMain
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Location requests through the app's helpers, with the answers the user can give. The test has a
 * sandbox of its own (the helper instrumented): the request flow keeps one pending flag for the
 * process, which a Home of an earlier test (it asks for the location) leaves set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.permission.PermissionHelper"])
class PermissionHelperTest {
    /**
     * The LOCATION type's permission array; it is used both to grant the permissions and as the
     * list echoed back in answer.
     */
    private val location = PermissionType.LOCATION.permissions
    /**
     * Copy-on-write so callbacks can append while awaitMain's polling reads the list without a
     * concurrent-modification failure.
     */
    private val outcomes = CopyOnWriteArrayList<String>()
    /**
     * Granted records the count argument, while denied and rejected record only the type; "granted
     * LOCATION 2" therefore means the granted callback received count 2.
     */
    private val listener = object : PermissionHelper.PermissionListener {
        override fun onPermissionGranted(permission: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
            outcomes.add("granted $permission $count")
        }

        override fun onPermissionDenied(permission: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
            outcomes.add("denied $permission")
        }

        override fun onPermissionRejected(type: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
            outcomes.add("never ask $type")
        }
    }

    /**
     * Subscribing comes first and the wait confirms the helper sees the listener; only then is a
     * bare Activity built and set up to request from.
     */
    private fun activity(): Activity {
        PermissionHelper.subscribe(listener)
        awaitMain { PermissionHelper.hasSubscribers() }
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Simulates the system's reply: every location permission gets the same result, under the
     * request code that LOCATION carries.
     */
    private fun answer(activity: Activity, result: Int) =
        app.permission.PermissionHelper.onRequestPermissionsResult(
            activity, PermissionType.LOCATION.requestCode, location, IntArray(location.size) { result })

    @Test
    fun grantedPermissionIsReportedWithoutAsking() {
        // Granting before the activity exists means the permission is already held when the
        // request is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*location)
        val activity = activity()
        assertTrue(PermissionHelper.hasPermission(PermissionType.LOCATION))

        PermissionHelper.getRequester().request(activity)
        awaitMain { outcomes.isNotEmpty() }
        assertEquals(listOf("granted LOCATION 2"), outcomes)
        // No system permission request reached the activity: the grant was reported without
        // asking.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun deniedPermissionCanBeAskedAgain() {
        val activity = activity()
        // Nothing has been granted in this application, so the permission starts out missing.
        assertFalse(PermissionHelper.isGranted(PermissionType.LOCATION))

        PermissionHelper.launcher().request(activity, PermissionType.LOCATION)
        // The launcher asked the system for exactly the location permissions, in their order.
        assertEquals(location.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // With the rationale flag set for fine location, the denial below is expected as a plain
        // denial, giving the denied callback.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        answer(activity, PackageManager.PERMISSION_DENIED)
        awaitMain { outcomes.isNotEmpty() }
        assertEquals(listOf("denied LOCATION"), outcomes)
    }

    @Test
    fun deniedWithDontAskAgainIsReportedAsSuch() {
        val activity = activity()
        PermissionHelper.launcher().request(activity, PermissionType.LOCATION)
        // Here the rationale flag stays unset, so the same denial is expected as
        // onPermissionRejected, recorded as "never ask".
        answer(activity, PackageManager.PERMISSION_DENIED)
        awaitMain { outcomes.isNotEmpty() }
        assertEquals(listOf("never ask LOCATION"), outcomes)

        // After the grant, a second request through the launcher should report granted as the
        // second outcome.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*location)
        PermissionHelper.launcher().request(activity, PermissionType.LOCATION)
        // Waits for exactly two entries, so index 1 is the callback from the second request.
        awaitMain { outcomes.size == 2 }
        assertEquals("granted LOCATION 2", outcomes[1])
    }
}
