/*
 * Tracks whether the app's UI is in the foreground and tells registered ForegroundListener
 * instances about each change. Resume, stop and UI-hidden callbacks only post delayed messages to
 * a main-looper Handler. When a message arrives, handleMessage reads the paused flag and the
 * inverted foreground flag to decide whether a change really happened. The callback given to
 * register runs once, at the first activity creation or the first foreground change, so register
 * must run before the first activity is created.
 */
package sdk.provider

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.context.AppContext
import app.modules.initialize
import app.observer.ObservableHandler
import log.LogFacade

object ForegroundProvider: ObservableHandler<ForegroundProvider.ForegroundListener>(), Application.ActivityLifecycleCallbacks,
    ComponentCallbacks2 {
    init {
        initialize()
    }

    /**
     * alreadyOpened holds appOpenedNotified as it was before the change, so it is false only when
     * the open callback had not yet run.
     */
    interface ForegroundListener {
        fun onForeground(alreadyOpened: Boolean)
        fun onBackground()
    }

    private val tag = lazy { createTag() }
    // Set while the app is not in the foreground.
    private var foreground = true
    /**
     * True from onActivityPaused until the next onActivityResumed; handleMessage reads it when the
     * message arrives, not when it was posted.
     */
    private var paused = false
    private var pendingOpenCallback: (()-> Unit)? = null
    var appOpenedNotified: Boolean = false
        private set
    /**
     * Cleared by the first onActivityCreated; until then handlerDelay is 0.
     */
    private var launching = true


    private fun createTag(): String {
        return "ForegroundProvider"
    }

    /**
     * After launch this is a 750 ms debounce; onActivityStopped doubles it, so a stop waits 1500
     * ms before reporting background.
     */
    private val handlerDelay: Long
        get() = if (launching) 0 else 750

    private val handler = lazy { createHandler() }

    private val fgTag: String
        get() = tag.value

    /**
     * Messages run on the main looper, the same thread as the lifecycle callbacks that set the
     * flags.
     */
    private fun createHandler() = Handler(Looper.getMainLooper(), { handleMessage(it) })

    private fun handleMessage(msg: Message): Boolean {

        when(msg.what) {
            MSG_FOREGROUND -> {
                when {
                    // Example: coming back from background, the message finds paused false and
                    // foreground true, so this branch switches to foreground. A resume while
                    // already in the foreground matches no branch and notifies nothing.
                    !paused && foreground -> {
                        LogFacade.instance.info({ fgTag }, { "foreground" })
                        foreground = false
                        forEach { it.onForeground(appOpenedNotified) }
                        if (!appOpenedNotified) {
                            LogFacade.instance.info({ fgTag }, { "onAppOpened" })
                            pendingOpenCallback?.invoke()
                            pendingOpenCallback = null
                        }
                        appOpenedNotified = true
                    }

                    // Reached when an activity paused after the resume posted this message and
                    // nothing has resumed since.
                    paused && !foreground -> {
                        LogFacade.instance.info({ fgTag }, { "background" })
                        foreground = true
                        forEach { it.onBackground() }
                    }

                    paused && isForeground -> {
                        msg.target.sendEmptyMessage(MSG_BACKGROUND)
                    }
                }
            }

            // Posted by a stop or a UI-hidden trim; a later resume removes it, so quick switches
            // between activities never report background.
            MSG_BACKGROUND -> {
                if (paused && isForeground) {
                    LogFacade.instance.info({ fgTag }, { "background" })
                    foreground = true
                    forEach { listener -> listener.onBackground() }
                } else  if (paused && isForeground) {
                    msg.target.sendEmptyMessage(MSG_BACKGROUND)
                }
            }

            else -> return false
        }
        // Returning true tells Handler the message is consumed; unknown codes return false and
        // fall through.
        return true
    }

    /**
     * The JvmName keeps this getter's JVM signature from clashing with the isForeground() function
     * below.
     */
    @get:JvmName("foreground")
    val isForeground: Boolean
        get() = !foreground

    fun isForeground(): Boolean = isForeground

    @get:JvmName("background")
    val isBackground: Boolean
        get() = foreground

    fun isBackground(): Boolean = isBackground

    fun register(onAppOpened: ()-> Unit) {
        AppContext.application.apply {
            registerActivityLifecycleCallbacks(this@ForegroundProvider)
            registerComponentCallbacks(this@ForegroundProvider)
        }
        pendingOpenCallback = onAppOpened
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Only the first creation counts: it marks the app as foreground at once, without waiting
        // for a message.
        if(launching){
            launching = false
            foreground = false
            if(!appOpenedNotified) {
                LogFacade.instance.info({ fgTag }, { "onAppOpened" })
                pendingOpenCallback?.invoke()
                pendingOpenCallback = null
                appOpenedNotified = true
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
    }

    /**
     * Cancels any pending background report before it schedules the foreground check.
     */
    override fun onActivityResumed(activity: Activity) {
        paused = false
        handler.value.apply {
            removeMessages(MSG_FOREGROUND)
            removeMessages(MSG_BACKGROUND)
            sendMessageDelayed(Message.obtain(this, MSG_FOREGROUND), handlerDelay)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        handler.value.apply {
            sendMessageDelayed(Message.obtain(this, MSG_BACKGROUND), handlerDelay * 2)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onLowMemory() {
    }

    /**
     * UI_HIDDEN replaces any pending message with a background check after handlerDelay.
     */
    override fun onTrimMemory(level: Int) {
        when(level) {
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                handler.value.apply {
                    removeMessages(MSG_FOREGROUND)
                    removeMessages(MSG_BACKGROUND)
                    sendMessageDelayed(Message.obtain(this, MSG_BACKGROUND), handlerDelay)
                }
            }

        }
    }

    private const val MSG_FOREGROUND = 0x01
    private const val MSG_BACKGROUND = 0x02

}
