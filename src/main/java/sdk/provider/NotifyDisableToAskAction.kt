/*
 * Holds one permission result so it can later be delivered as onPermissionDisableToAsk to any
 * PermissionListener passed to invoke.
 */
package sdk.provider

internal class NotifyDisableToAskAction(
    private val type: PermissionHelper.PermissionType,
    private val requestCode: Int,
    private val count: Int,
    private val moreThanOne: Boolean
) {

    fun invoke(listener: PermissionHelper.PermissionListener) {
        listener.onPermissionDisableToAsk(type, requestCode, count, moreThanOne)
    }
}
