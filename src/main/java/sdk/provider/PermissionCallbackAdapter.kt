package sdk.provider

import android.app.Activity
import app.permission.PermissionHelper.RequestAction
import app.permission.PermissionHelper.RequestHandler
import app.permission.PermissionHelper.RequestSource
import sdk.provider.PermissionHelper.PermissionType
import sdk.provider.PermissionHelper.notifyAllPermissionsAllowed
import sdk.provider.PermissionHelper.notifyPermissionDisableToAsk
import sdk.provider.PermissionHelper.notifyPermissionsDenied

/**
 * Fans each app.permission.PermissionHelper result out per PermissionType, skipping types with no
 * matching permission.
 */
class PermissionCallbackAdapter : RequestHandler {
    /** Every permission was granted: every type present in permissions is reported as allowed. */
    override fun onPermissionsGranted(requestCode: Int, permissions: Array<String>) {
        for(type in  PermissionType.values()) {
            // countOf gives how many entries of permissions belong to type; a zero count sends
            // nothing, so an empty array notifies nobody.
            PermissionType.countOf(type, permissions).takeIf { it > 0 }?.let {
                val moreThanOne = it > 1
                notifyAllPermissionsAllowed(type, requestCode, it, moreThanOne)
            }
        }
    }

    override fun showRationale(
        permissionRequest: RequestAction,
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>
    ) {
        // Asks again with the same request code and permissions; the spread passes the array as
        // varargs.
        permissionRequest.requestPermissions(activity, requestCode, *permissions)
    }

    /**
     * Denied while the user can still be asked: every type present in permissions is reported as
     * denied, whatever grantResults hold.
     */
    override fun handleRequest(
        permissionRequest: RequestAction,
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        deniedReason: RequestSource
    ) {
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
    override fun onPermissionsDenied(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        for(type in  PermissionType.values()) {
            PermissionType.countOf(type, permissions).takeIf { it > 0 }?.let {
                val moreThanOne = it > 1
                notifyPermissionDisableToAsk(type, requestCode, it, moreThanOne)
            }
        }
    }
}
