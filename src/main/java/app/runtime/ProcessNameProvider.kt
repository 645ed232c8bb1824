/*
 * Tells which Android process the code is running in by comparing configured names with the
 * current process name. That name is fetched and logged once and then cached. Each queried name's
 * answer is also memoised in processCache, so repeated checks from start-up code cost one map
 * lookup.
 */
package app.runtime

import androidx.collection.ArrayMap
import app.context.AppContext
import log.LogFacade
import app.threading.ThreadFactoryHolder

object ProcessNameProvider {
    private val processCache: ArrayMap<String, Boolean> = ArrayMap()

    private val currentProcessName: Lazy<String> = lazy { computeCurrentProcessName() }

    /**
     * Builds a sub-process name in the Android "<main>:<suffix>" form from PROCESS_MAIN and the
     * given suffix.
     */
    private fun buildProcessName(processName: String): String =
        AppContext.buildConfig.PROCESS_MAIN + ":" + processName

    private fun isCurrentProcess(processName: String): Boolean {
        val cache: ArrayMap<String, Boolean> = processCache
        var cached: Boolean? = cache[processName]
        if (cached == null) {
            cached = processName == getCurrentProcessName()
            cache.put(processName, cached)
        }
        return cached
    }

    private fun computeCurrentProcessName(): String {
        val processName: String = ThreadFactoryHolder.currentProcessName()
        LogFacade.info(
            tag = { logTag() },
            message = { logMessage(processName) }
        )
        return processName
    }

    private fun logTag(): String = "ProcessCore"
    private fun logMessage(processName: String): String = "Current process name == '$processName'"

    fun getCurrentProcessName(): String = currentProcessName.value

    fun isCustomCrashProcess(): Boolean =
        isCurrentProcess(buildProcessName(AppContext.buildConfig.PROCESS_CUSTOM_CRASH))

    fun isMainProcess(): Boolean =
        isCurrentProcess(AppContext.buildConfig.PROCESS_MAIN)
}
