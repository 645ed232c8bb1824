package app.modules

import app.context.AppContext

/**
 * This class encapsulates all the logic of run count tracking.
 *
 */
object RunCounter {
    /**
     * Updates the current run count.
     */
    private fun setRunCount(count: Long) {
        AppContext.store.putLong("current_run_count", count)
    }

    /**
     * Updates the first run flag.
     */
    private fun setFirstRun(firstRun: Boolean) {
        AppContext.store.putBoolean("is_first_run", firstRun)
    }

    /**
     * Updates the last version code.
     */
    private fun setLastVersionCode(versionCode: Int) {
        AppContext.store.putInt("last_run_version_code", versionCode)
    }

    /**
     * Updates the last version name.
     */
    private fun setLastVersionName(lastVersionName: String) {
        AppContext.store.putString("last_run_version_name", lastVersionName)
    }

    /**
     * Updates the last version semantic.
     */
    private fun setLastVersionSemantic(lastVersionSemantic: String) {
        AppContext.store.putString("last_run_version_semantic", lastVersionSemantic)
    }

    /**
     * Returns the current run count.
     */
    fun getRunCount(): Long = AppContext.store.getLong("current_run_count") ?: 0L

    /**
     * Whether the current run count is zero or a multiple of [nth].
     */
    fun isEveryNth(nth: Int): Boolean {
        val runCount = getRunCount()
        // Run count 0 always matches; with nth 3, counts 3, 6 and 9 match. An nth of 0 throws on
        // the division.
        return runCount == 0L || runCount % nth == 0L
    }

    /**
     * Marks that the app should not be treated as first run anymore.
     */
    fun markNotFirstRun() = setFirstRun(false)

    /**
     * Returns the version code of the last run, or null if none was stored.
     */
    fun getLastVersionCode(): Int? = AppContext.store.getInt("last_run_version_code")

    /**
     * Whether the app should be treated as first run.
     */
    fun isFirstRun(): Boolean = AppContext.store.getBoolean("is_first_run") ?: true

    /**
     * Stores the current version info and increments the run count.
     */
    fun updateRunInfo() {
        // The version is saved before incrementing, so reading getLastVersionCode before this call
        // gives the previous run's version.
        setLastVersionCode(AppContext.buildConfig.versionCode())
        setLastVersionName(AppContext.buildConfig.versionName())
        setLastVersionSemantic(AppContext.buildConfig.versionSemantic())
        // The first call stores 1, since a missing count reads as 0.
        setRunCount(getRunCount() + 1)
    }
}
