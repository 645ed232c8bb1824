/*
 * Holds process-wide handles to the running Application, its build config and a lazily created
 * preference store, each reachable under several alias names. init must run first, because every
 * context, package name and resources accessor reads the lateinit application and throws
 * UninitializedPropertyAccessException until it is set.
 */
package app.context

import app.storage.PreferenceStore
import app.runtime.BaseApp
import app.runtime.BuildConfigModel
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

object AppContext {
    lateinit var buildConfig: BuildConfigModel
        private set

    /**
     * Created on the first read of preferenceStore or store and reused afterwards; lazy's default
     * mode synchronizes that first creation across threads.
     */
    private val lazyStore: Lazy<PreferenceStore> = lazy { PreferenceStore.of("startalizer") }

    @get:JvmName("application")
    lateinit var application: Application
        private set

    fun getApplication(): Application {
        return this.application
    }

    val appContext: Context
        get() = contextWrapper.applicationContext

    val context: Context
        get() = appContext

    val applicationContext: Context
        get() = appContext

    @get:JvmName("contextWrapper")
    val contextWrapper: ContextWrapper
        get() = getApplication()

    fun getContextWrapper(): ContextWrapper = contextWrapper

    val packageName2: String
        get() = getApplication().packageName

    val packageName: String
        get() = packageName2

    val preferenceStore: PreferenceStore
        get() = this.lazyStore.value;

    val store: PreferenceStore
        get() = preferenceStore

    val resources3: Resources
        get() = getApplication().resources

    @get:JvmName("resources")
    val resources: Resources
        get() = resources3

    fun getResources(): Resources = resources3

    /**
     * Calling this again replaces both the application and buildConfig.
     */
    fun init(application: BaseApp) {
        this.application = application
        this.buildConfig = application.buildConfig
    }
}
