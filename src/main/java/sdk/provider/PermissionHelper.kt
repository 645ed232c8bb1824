/*
 * Maps permission purposes to sets of Android permissions and to request codes, checks them
 * through PermissionChecker and starts requests through the app-level helper. Each request carries
 * a new PermissionCallbackAdapter, and results come back through the notify methods. Each notify
 * method wraps the outcome in an action object and runs it on every subscribed listener. A
 * listener's three outcome methods fan out into pairs of finer callbacks, so a screen overrides
 * only the ones it needs.
 */
package sdk.provider

import android.Manifest
import android.app.Activity
import app.context.AppContext
import app.observer.ObservableHandler
import app.permission.PermissionChecker

/**
 * The app's runtime permissions by purpose ([PermissionType]): whether they are granted, asking
 * for them, and telling the subscribed [PermissionListener]s how each request ended. The request
 * itself runs through app.permission.PermissionHelper, whose results come back here through
 * [PermissionCallbackAdapter].
 */
object PermissionHelper : ObservableHandler<PermissionHelper.PermissionListener>() {
    /**
     * Lets Java callers reach the object as a static field.
     */
    @JvmField
    val instance: PermissionHelper = this

    //region Types and listener
    enum class PermissionType(vararg val permissions: String) {
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        /**
         * requestCode follows declaration order: LOCATION gets 100 and POST_NOTIFICATIONS gets
         * 101. Inserting a type before an existing one shifts that type's code.
         */
        POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS);

        /** Request codes start at 100, one per type. */
        val requestCode: Int
            get() = 100 + ordinal

        /**
         * Counts entries of the array, so a permission repeated in it counts twice, and null
         * entries never match.
         */
        companion object {
            /** How many of [permissions] belong to [type]. */
            fun countOf(type: PermissionType, permissions: Array<out String?>): Int =
                permissions.count { it in type.permissions }
        }
    }

    /** The types under the name the map providers use. */
    object Permission {
        /**
         * An alias of the enum value, so both names compare equal.
         */
        val LOCATION = PermissionType.LOCATION
    }

    /**
     * Told how a request ended, per permission type: [count] of the type's permissions were
     * asked, [multiple] when more than one. The three outcomes hand on to the callbacks the
     * screens implement; every callback does nothing unless overridden.
     */
    interface PermissionListener {
        //region Outcomes
        fun onAllPermissionsAllowed(type: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
            // A full grant reports onPermissionGranted before onPermissionChanged.
            onPermissionGranted(type, requestCode, count, multiple)
            onPermissionChanged(type, requestCode, count, multiple)
        }

        /** Denied, but the user can still be asked again. */
        fun onPermissionsDenied(type: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
            // A denial that can still be asked again reports onPermissionDenied, then
            // onPermissionPending.
            onPermissionDenied(type, requestCode, count, multiple)
            onPermissionPending(type, requestCode, count, multiple)
        }

        /** Denied with "don't ask again": only the settings can grant it now. */
        fun onPermissionDisableToAsk(type: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {
            // A permanent denial reports onPermissionRationale, then onPermissionRejected.
            onPermissionRationale(type, requestCode, count, multiple)
            onPermissionRejected(type, requestCode, count, multiple)
        }
        //endregion

        fun onPermissionGranted(permission: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {}
        fun onPermissionChanged(permission: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {}
        fun onPermissionDenied(permission: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {}
        fun onPermissionPending(type: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {}
        fun onPermissionRationale(permission: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {}
        fun onPermissionRejected(type: PermissionType, requestCode: Int, count: Int, multiple: Boolean) {}
    }
    //endregion

    fun hasPermission(type: PermissionType): Boolean = PermissionChecker.hasAll(AppContext.context, *type.permissions)

    /**
     * Gives the same result as hasPermission, under another name.
     */
    fun isGranted(type: PermissionType): Boolean = hasPermission(type)

    //region Requests
    /** Asks [activity]'s user for the permissions of a type (the location ones by default). */
    object Requester {
        fun request(activity: Activity, type: PermissionType = PermissionType.LOCATION) {
            // The type's requestCode travels with the request, and a fresh adapter per request
            // carries the result back to the notify methods.
            app.permission.PermissionHelper.request(type.requestCode, activity, PermissionCallbackAdapter(), *type.permissions)
        }
    }

    /**
     * launcher, getRequester and getCallbackAdapter all return the same Requester object.
     */
    fun launcher(): Requester = Requester

    fun getRequester(): Requester = Requester

    fun getCallbackAdapter(): Requester = Requester
    //endregion

    //region Notifications, from PermissionCallbackAdapter
    fun notifyAllPermissionsAllowed(type: PermissionType, requestCode: Int, count: Int, moreThanOne: Boolean) {
        // The action is built once and then applied to each subscribed listener in turn by the
        // inherited forEach.
        val action = NotifyAllAllowedAction(type, requestCode, count, moreThanOne)
        forEach { action.invoke(it) }
    }

    fun notifyPermissionsDenied(type: PermissionType, requestCode: Int, count: Int, moreThanOne: Boolean) {
        // Follows the same pattern as the full-grant case, with the denied outcome.
        val action = NotifyDeniedAction(type, requestCode, count, moreThanOne)
        forEach { action.invoke(it) }
    }

    fun notifyPermissionDisableToAsk(type: PermissionType, requestCode: Int, count: Int, moreThanOne: Boolean) {
        // Follows the same pattern, with the permanent-denial outcome.
        val action = NotifyDisableToAskAction(type, requestCode, count, moreThanOne)
        forEach { action.invoke(it) }
    }
    //endregion
}
