package sdk.provider

import android.app.Activity
import permission.PermissionHelper
import sdk.provider.PermissionProvider.PermissionType
import sdk.provider.PermissionProvider.notifyAllPermissionsAllowed
import sdk.provider.PermissionProvider.notifyPermissionDisableToAsk
import sdk.provider.PermissionProvider.notifyPermissionsDenied

/**
 * Fans each PermissionHelper result out per PermissionType, skipping types with no matching
 * permission.
 */
class PermissionCallbackAdapter : PermissionHelper.Callback {
    override fun handleRequestResult(
        permissionRequest: PermissionHelper.PermissionRequest,
        activity: Activity?,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        deniedReason: PermissionHelper.DeniedReason?
    ) {
        // grantResults and deniedReason are not read; every type present in permissions is
        // reported as allowed.
        for(type in  PermissionType.values()) {
            // countOf gives how many entries of permissions belong to type; a zero count sends
            // nothing, so an empty array notifies nobody.
            PermissionType.countOf(type, permissions).takeIf { it > 0 }?.let {
                val moreThanOne = it > 1
                notifyAllPermissionsAllowed(type, requestCode, it, moreThanOne)
            }
        }
    }

    override fun retryRequest(
        permissionRequest: PermissionHelper.PermissionRequest,
        activity: Activity?,
        requestCode: Int,
        permissions: Array<String>
    ) {
        // Asks again with the same request code and permissions; the spread passes the array as
        // varargs.
        permissionRequest.request(activity, requestCode, *permissions)
    }

    /**
     * Every type present in permissions is reported as denied, whatever grantResults hold.
     */
    override fun handleResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        for(type in  PermissionType.values()) {
            PermissionType.countOf(type, permissions).takeIf { it > 0 }?.let {
                val moreThanOne = it > 1
                notifyPermissionsDenied(type, requestCode, it, moreThanOne)
            }
        }

    }

    /**
     * Reports types whose permissions can no longer be requested through a dialog.
     */
    override fun handleRequestDenied(requestCode: Int, permissions: Array<String>) {
        for(type in  PermissionType.values()) {
            PermissionType.countOf(type, permissions).takeIf { it > 0 }?.let {
                val moreThanOne = it > 1
                notifyPermissionDisableToAsk(type, requestCode, it, moreThanOne)
            }
        }
    }
}
