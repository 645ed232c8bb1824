/*
 * Decides whether Huawei Mobile Services should be used. This is true only when a string resource
 * flag is on and the HMS availability check reports usable services, and it is recomputed on every
 * call.
 */
package app.maps

import app.context.AppContext
import com.huawei.hms.api.HuaweiApiAvailability

object HmsAvailability {
    val instance: HmsAvailability
        get() = this

    fun isHuaweiServicesAvailable(): Boolean = useHmsService

    fun isAvailable(): Boolean = useHmsService


    /**
     * Only the text after the first "=" is compared. "x=1" gives "1" and so true, "x=0" gives
     * false, and a string without "=" is compared whole.
     */
    fun isResourceFlagEnabled(): Boolean =
        AppContext.getContextWrapper().resources.getString(hu.hd.jalterix.R.string.config_hms_enabled)
            .substringAfter("=") != "0"

    val useHmsService
        get() = isResourceFlagEnabled() &&
                HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(AppContext.getContextWrapper()).let {
                    // 0: services available, 2: services need an update
                    it == 0 || it == 2
                }
}
