package app.runtime

import androidx.multidex.MultiDexApplication
import app.context.AppContext
import app.crash.CrashReporter
import app.maps.FeatureGate
import app.modules.RunCounter
import sdk.provider.ForegroundProvider

abstract class BaseApp : MultiDexApplication() {
    /**
     * Runs during construction, before onCreate, so AppContext is available to every step below.
     */
    init {
        AppContext.init(this)
    }

    abstract val buildConfig: BuildConfigModel

    /**
     * Final, so the startup order is fixed; subclasses hook in only through the abstract
     * callbacks.
     */
    final override fun onCreate() {
        super.onCreate()
        val versionCode: Int = AppContext.buildConfig.VERSION_CODE
        val lastVersionCode: Int? = RunCounter.getLastVersionCode()
        // Runs in every process before the process check; the stored code may be null.
        onVersionChanged(versionCode, lastVersionCode)
        when {
            ProcessNameProvider.isMainProcess() -> {
                RunCounter.updateRunInfo()
                CrashReporter.init()
                FeatureGate.showUpdateDialog()
                // First-run status is reported later, when ForegroundProvider invokes it, after
                // updateRunInfo has run.
                ForegroundProvider.register {
                    onFirstRunStatus(RunCounter.isFirstRun())
                }
                onMainProcessStart()
            }

            ProcessNameProvider.isCustomCrashProcess() -> {
                onCrashProcessStart()
            }
        }
        // Runs in every process, including ones that are neither main nor crash.
        onAppReady()
    }

    abstract  fun onVersionChanged(currentVersionCode: Int, storedVersionCode: Int?)
    abstract  fun onMainProcessStart()
    abstract  fun onCrashProcessStart()
    abstract  fun onFirstRunStatus(isFirstRun: Boolean)
    abstract  fun onAppReady()
}
