/*
 * Reports the system's available memory in whole MiB and compares it inclusively against a
 * minimum. For example, 1,572,864 available bytes truncates to 1, so hasAvailableMemory(1) is
 * true.
 */
package app.device

import app.base.ComponentBase
import android.app.ActivityManager
import app.context.AppContext

object MemoryMonitor : ComponentBase() {

    fun getAvailableMemoryMb(): Long {
        val info = ActivityManager.MemoryInfo()
        val am = AppContext.contextWrapper.getSystemService("activity") as ActivityManager
        am.getMemoryInfo(info)
        // Bytes to MiB
        return info.availMem / 1048576L
    }

    fun hasAvailableMemory(minMb: Long): Boolean {
        return getAvailableMemoryMb() >= minMb
    }
}
