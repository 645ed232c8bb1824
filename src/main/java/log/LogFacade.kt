/*
 * Sends log calls to a logger that can be swapped at runtime: Android's Log in debug builds, and
 * nothing otherwise. Every public method goes through currentLogger(), which falls back to
 * NoOpLogger while the field is null, so callers never meet a null logger. The String overloads
 * wrap their arguments in lambdas, and the lambda overloads pass theirs straight through. With the
 * no-op logger, no lambda is ever invoked. AndroidLogger evaluates the tag and the message, hands
 * both to checkTagAndMessage, and then returns the result of the matching Log call.
 */
package log

import android.util.Log
import app.runtime.AppConfig

object LogFacade {
    val instance: LogFacade
        get() = this

    /**
     * Null outside debug builds, so logging stays off until setLogger installs a logger.
     */
    private var logger: BaseLogger? = if (!AppConfig.isDebug()) null else AndroidLogger()

    abstract class BaseLogger : Logger

    private object NoOpLogger : BaseLogger() {
        /**
         * Returns -1 without calling either lambda, so callers pay nothing to build strings that
         * would be discarded.
         */
        override fun debug(tag: () -> String, msg: () -> String): Int = -1
        override fun error(tag: () -> String, msg: () -> String): Int = -1
        override fun info(tag: () -> String, msg: () -> String): Int = -1
        override fun errorThrowable(tag: () -> String, msg: () -> String, throwable: (() -> Throwable)?): Int = -1
        override fun warn(tag: () -> String, msg: () -> String): Int = -1
    }

    open class AndroidLogger : BaseLogger() {

        override fun debug(tag: () -> String, msg: () -> String): Int {
            val tagStr = tag()
            val str = msg()
            // Both strings are built before the hook runs, so a subclass sees exactly what is
            // about to reach Log.
            checkTagAndMessage(tagStr, str)
            return Log.d(tagStr, str)
        }

        override fun error(tag: () -> String, msg: () -> String): Int {
            val tagStr = tag()
            val str = msg()
            checkTagAndMessage(tagStr, str)
            return Log.e(tagStr, str)
        }

        override fun info(tag: () -> String, msg: () -> String): Int {
            val tagStr = tag()
            val str = msg()
            checkTagAndMessage(tagStr, str)
            return Log.i(tagStr, str)
        }

        override fun errorThrowable(tag: () -> String, msg: () -> String, throwable: (() -> Throwable)?): Int {
            val tagStr = tag()
            val str = msg()
            checkTagAndMessage(tagStr, str)
            // The throwable lambda runs only when it is supplied; a null lambda passes a null
            // throwable to Log.e.
            return Log.e(tagStr, str, throwable?.invoke())
        }

        override fun warn(tag: () -> String, msg: () -> String): Int {
            val tagStr = tag()
            val str = msg()
            checkTagAndMessage(tagStr, str)
            return Log.w(tagStr, str)
        }

        // Hook called with every logged tag and message; does nothing by default
        open fun checkTagAndMessage(tag: String, message: String) {
        }

    }

    @JvmStatic
    fun debug(tag: String, msg: String): Int = currentLogger().debug({ tag }, { msg })

    @JvmStatic
    fun error(tag: String, msg: String): Int = currentLogger().error({ tag }, { msg })

    /**
     * Read on every call, so a logger set later through setLogger takes effect for the next
     * message.
     */
    private fun currentLogger(): BaseLogger = logger ?: NoOpLogger

    @JvmStatic
    fun info(tag: String, msg: String): Int = currentLogger().info({ tag }, { msg })

    @JvmStatic
    fun isLoggingEnabled(): Boolean = currentLogger() !is NoOpLogger

    fun debug(tag: () -> String, message: () -> String): Int = currentLogger().debug(tag, message)

    fun error(tag: () -> String, message: () -> String): Int = currentLogger().error(tag, message)

    fun errorThrowable(tag: () -> String, message: () -> String, throwable: (() -> Throwable)?): Int = currentLogger().errorThrowable(tag, message, throwable)

    fun info(tag: () -> String, message: () -> String): Int = currentLogger().info(tag, message)

    /**
     * Replaces the logger for all later calls, including in release builds where the field started
     * out null.
     */
    fun setLogger(logger: BaseLogger) {
        this.logger = logger
    }

    fun warn(tag: () -> String, message: () -> String): Int = currentLogger().warn(tag, message)

}
