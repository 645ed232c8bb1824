package app.context

import prefs.PreferenceStore
import core.AppBuildConfig
import core.BaseApp
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

object AppContext {
    private lateinit var buildConfig: AppBuildConfig

    /**
     * The store is created on first use, so init need not run before this object loads, only
     * before the store is read.
     */
    private val lazyStore: Lazy<PreferenceStore> = lazy { PreferenceStore.of("startalizer") }

    /**
     * Must be set through init before any accessor below runs, or lateinit access throws.
     */
    private lateinit var application: Application

    fun getApplication(): Application {
        return this.application
    }

    val appContext: Context
        get() = contextWrapper.applicationContext

    fun getBuildConfig(): AppBuildConfig {
        return this.buildConfig
    }

    val contextWrapper: ContextWrapper
        get() = getApplication()

    val packageName2: String
        get() = getApplication().packageName

    val preferenceStore: PreferenceStore
        get() = this.lazyStore.value;

    val resources3: Resources
        get() = getApplication().resources

    /**
     * Call once at application start; every other accessor depends on the values stored here.
     */
    fun init(application: BaseApp) {
        this.application = application
        this.buildConfig = application.getBuildConfig2()
    }
}
