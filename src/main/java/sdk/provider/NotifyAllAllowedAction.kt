/*
 * Holds one permission result so it can later be delivered as onAllPermissionsAllowed to any
 * PermissionListener passed to invoke.
 */
package sdk.provider

internal class NotifyAllAllowedAction(
    private val type: PermissionHelper.PermissionType,
    private val requestCode: Int,
    private val count: Int,
    private val moreThanOne: Boolean) {
    fun invoke(listener: PermissionHelper.PermissionListener) {
        listener.onAllPermissionsAllowed(type, requestCode, count, moreThanOne)
    }
}
