/*
 * Base Application that installs itself into AppContext on construction and runs a fixed start-up
 * sequence in onCreate. Because onCreate is final, subclasses hook in only through the abstract
 * callbacks. Migration and onInitComplete run in every process. Run counting, crash reporting, the
 * update dialog, foreground hooks and library setup run only in the main process, and
 * onCrashProcessStart runs only in the custom crash process.
 */
package app.runtime

import androidx.multidex.MultiDexApplication
import app.context.AppContext
import app.crash.CrashReporter
import app.maps.FeatureGate
import app.modules.RunCounter
import sdk.provider.ForegroundProvider

abstract class BaseApp : MultiDexApplication() {
    /** Declared before init, which reads it through AppContext.init. */
    val buildConfig: BuildConfigModel by lazy { createBuildConfig().model }

    init {
        AppContext.init(this)
    }

    abstract fun createBuildConfig(): AppBuildConfig

    final override fun onCreate() {
        super.onCreate()
        val versionCode: Int = AppContext.buildConfig.VERSION_CODE
        val lastVersionCode: Int? = RunCounter.getLastVersionCode()
        onStartMigrate(versionCode, lastVersionCode)
        when {
            ProcessNameProvider.isMainProcess() -> {
                RunCounter.updateRunInfo()
                CrashReporter.init()
                FeatureGate.showUpdateDialog()
                ForegroundProvider.register {
                    onInit(RunCounter.isFirstRun())
                }
                ForegroundProvider.subscribe(object : ForegroundProvider.ForegroundListener {
                    override fun onForeground(alreadyOpened: Boolean) = onAppResume()
                    override fun onBackground() {}
                })
                setupLibraries()
            }

            ProcessNameProvider.isCustomCrashProcess() -> {
                onCrashProcessStart()
            }
        }
        onInitComplete()
    }

    abstract  fun onStartMigrate(currentVersionCode: Int, storedVersionCode: Int?)
    abstract  fun setupLibraries()
    open fun onCrashProcessStart() {}
    abstract  fun onInit(isFirstRun: Boolean)
    abstract  fun onInitComplete()
    /** Each time the app comes back to the foreground. */
    abstract fun onAppResume()
}
