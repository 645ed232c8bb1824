/*
 * Runs suspend blocks in one app-wide scope on a SupervisorJob, so a failed job never cancels its
 * siblings or the scope. launch uses the Default pool and launchInBackground the IO pool for
 * blocking work. launchWithHandler adds a handler that sends failures to CrashReporter.
 */
package app.coroutine

import app.crash.CrashReporter
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Starts the app's background work (database reads, file clean-up) off the main thread, in one
 * process-wide scope; a failing job does not cancel the others.
 */
object CoroutineLauncher {
    val instance: CoroutineLauncher
        get() = this

    /** Failures of [launchWithHandler] jobs are reported instead of crashing the process. */
    private val handler = CoroutineExceptionHandler { _, throwable -> CrashReporter.report(throwable) }

    /**
     * Nothing here cancels this scope, so its jobs live as long as the process.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    fun launchWithHandler(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(handler, block = block)

    fun launchInBackground(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(Dispatchers.IO, block = block)
}
