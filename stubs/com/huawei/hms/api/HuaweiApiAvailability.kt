// Stand-in for Huawei Mobile Services' availability check (HMS Core is not served by a public
// registry). It answers what a device with HMS Core answers: services available (the app built
// here is the Huawei-map flavour, config_hms_enabled = 1, which runs on such a device).
package com.huawei.hms.api

import android.content.Context

class HuaweiApiAvailability private constructor() {
    companion object {
        /** The code HMS gives when HMS Core is installed and usable. */
        const val SUCCESS = 0

        private val instance = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance(): HuaweiApiAvailability = instance
    }

    /**
     * This always answers SUCCESS, whatever the device. HMS reports other codes when HMS Core is
     * missing or cannot be used.
     */
    fun isHuaweiMobileServicesAvailable(context: Context): Int = SUCCESS
}
