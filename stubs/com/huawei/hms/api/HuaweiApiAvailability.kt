// Stand-in for Huawei Mobile Services' availability check (HMS Core is not served by a public
// registry). It answers what a device without HMS Core answers: services missing.
package com.huawei.hms.api

import android.content.Context

class HuaweiApiAvailability private constructor() {
    companion object {
        /** The code HMS gives when HMS Core is not installed. */
        const val SERVICE_MISSING = 1

        private val instance = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance(): HuaweiApiAvailability = instance
    }

    fun isHuaweiMobileServicesAvailable(context: Context): Int = SERVICE_MISSING
}
