/*
 * Routes throwables and log lines to Crashlytics when FeatureGate allows it, and prints stack
 * traces only in debug builds. init sets up the crash-screen library and switches on FlowHelper's
 * crash flags. It also puts a CrashHandler in front of the previous default uncaught handler and
 * installs a logger that forwards each tag and message to Crashlytics. The Crashlytics instance is
 * resolved once, lazily, so FeatureGate's answer at first use stays fixed. CrashHandler swallows
 * one known background-thread error from Play services and otherwise attaches extra details before
 * passing the crash on.
 */
package app.crash

import android.os.Looper
import app.runtime.AppConfig
import app.runtime.ProcessNameProvider
import app.device.AndroidVersion
import app.errors.LoggableException
import app.maps.FeatureGate
import com.google.firebase.crashlytics.FirebaseCrashlytics
import hu.hd.jalterix.modul.report.FlowHelper
import java.lang.reflect.InvocationTargetException
import cat.ereza.customactivityoncrash.config.CaocConfig
import log.LogFacade

object CrashReporter {
    /**
     * Read once, when the object is first touched; every debug check in this object except the one
     * in init uses this cached value.
     */
    private val debugEnabled = AppConfig.isDebugBuild()

    // Crashlytics
    private val crashlytics: Lazy<FirebaseCrashlytics?> = lazy {
        // The gate is only consulted on first access; changing it afterwards does not switch
        // Crashlytics on or off.
        if (FeatureGate.isEnabled()) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
        }else {
            null
        }
    }

    /**
     * Null when the gate was off, which turns every ?. call below into a no-op.
     */
    private val instance: FirebaseCrashlytics?
        get() = crashlytics.value

    @JvmStatic
    fun log(message: String) {
        instance?.log(message)
    }

    @JvmStatic
    fun printIfDebug(throwable: Throwable?) {
        // A LoggableException prints only if its isLoggable is true; any other throwable prints
        // whenever debugEnabled holds.
        if (throwable != null && debugEnabled && (throwable !is LoggableException || throwable.isLoggable)) {
            throwable.printStackTrace()
        }
    }

    @JvmStatic
    fun report(throwable: Throwable?) {
        reportException(throwable, true)
    }

    /** Records [throwable] only in debug builds. */
    @JvmStatic
    fun reportExceptionIfDebugLog(throwable: Throwable?) {
        // In release builds nothing is printed or recorded.
        if (debugEnabled) reportException(throwable)
    }

    @JvmStatic
    fun reportException(throwable: Throwable?, cautiousAboutPrints: Boolean = true) {
        // Design by contract
        if (throwable == null) {
            return
        }

        // Print
        if (cautiousAboutPrints) {
            // printIfDebug repeats the debug check, so release builds never print here.
            printIfDebug(throwable)
        }

        // Report
        instance?.recordException(throwable)
    }

    fun init() {
        val config = CaocConfig.Builder.create()
        // The crash screen is named, not referenced, so this reporter builds before the screens do.
        @Suppress("UNCHECKED_CAST")
        config.errorActivity(Class.forName("hu.hd.jalterix.modul.report.CrashActivity") as Class<out android.app.Activity>)
        config.trackActivities(true)
        config.minTimeBetweenCrashesMs(1000)
        // Crashes while the app is in the background use crash mode in debug builds and silent
        // mode in release builds.
        config.backgroundMode(if (AppConfig.isDebugBuild()) CaocConfig.BACKGROUND_MODE_CRASH else CaocConfig.BACKGROUND_MODE_SILENT)
        config.apply()
        FlowHelper.setCrashFlowEnabled(true)
        FlowHelper.setCrashReportEnabled(true)
        // Captures whichever default handler exists at this moment, so CrashHandler runs first and
        // then delegates to it; a second init call would wrap one CrashHandler inside another.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(Thread.getDefaultUncaughtExceptionHandler()))

        // Forward log messages to Crashlytics
        LogFacade.setLogger(CrashLogBridge())
    }

    private class CrashLogBridge : LogFacade.AndroidLogger() {
        override fun checkTagAndMessage(
            tag: String,
            message: String,
        ) {
            // Example: tag "Net" and message "timeout" are logged as 'Net' => 'timeout'.
            CrashReporter.log("'$tag' => '$message'")
        }
    }

    class CrashHandler(private val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        private val mainThreadId: Long

        init {
            val mainLooper = Looper.getMainLooper()
            // The main looper's thread id is taken at construction and later used to tell
            // background threads apart.
            mainThreadId = mainLooper.thread.id
        }

        override fun uncaughtException(thread: Thread?, throwable: Throwable?) {
            // Ignore the "Results have already been set" error coming from com.google.android.gms
            // on a background thread.
            if (throwable != null && thread != null && thread.id != mainThreadId) {
                val stackTrace: Array<StackTraceElement> = throwable.stackTrace
                // The first non-null frame is turned into text, for example a class and method
                // name with its source position.
                val firstElement = stackTrace.firstOrNull { it != null }?.toString()
                val throwableMessage = throwable.message

                // The filter applies only when both the top frame and the message are non-empty;
                // otherwise the crash goes through the normal path.
                if (firstElement != null && "" != firstElement && throwableMessage != null && "" != throwableMessage) {
                    // 1. check
                    val checkX = firstElement.contains("com.google.android.gms")

                    // 2. check
                    val checkY = throwableMessage.contains("Results have already been set")

                    // Stop execution
                    if (checkX && checkY) {
                        // Returning here swallows the crash completely, so the default handler
                        // never sees it.
                        return
                    }
                }
            }

            // Attach additional info
            if (throwable != null && AndroidVersion.isCompatible()) {
                // Attach the current process name as a suppressed exception
                throwable.addSuppressed(
                    Throwable("Current process is: ${ProcessNameProvider.getCurrentProcessName()}"),
                )
                // Attach the wrapped exception of an InvocationTargetException
                if (throwable is InvocationTargetException) {
                    // extract
                    val targetException: Throwable = throwable.targetException

                    // The wrapped target is attached so the report shows the real cause next to
                    // the reflective wrapper.
                    throwable.addSuppressed(
                        targetException,
                    )
                }
            }

            // Pass on to the default handler
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
