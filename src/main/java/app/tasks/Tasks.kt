/*
 * Bridges a Play Services Task into a suspending call. A task that has already finished is
 * unwrapped at once. Otherwise the coroutine suspends until the completion listener resumes it
 * with the result, the exception or a cancellation. The listener runs on the completing thread
 * through DirectExecutor.
 */
package app.tasks

import com.google.android.gms.tasks.Task as InstallationTask
import com.google.android.gms.tasks.CancellationTokenSource as TaskCancellationSource
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> awaitTask(task: InstallationTask<T>): T {
    return awaitTaskWithCancellation(task = task, cancellationTokenSource = null)
}

private suspend fun <T> awaitTaskWithCancellation(
    task: InstallationTask<T>,
    cancellationTokenSource: TaskCancellationSource?
): T = when {
    // The exception is checked before cancellation, so a failed task throws its own error.
    task.isComplete() -> task.getException()?.let { throw it }
        ?: if (task.isCanceled()) {
            throw CancellationException("Task $task was cancelled normally.")
        } else {
            task.getResult()
        }

    else -> suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(DirectExecutor) { t ->
            val exception = t.getException()
            if (exception == null) {
                if (t.isCanceled()) {
                    cont.cancel()
                } else {
                    cont.resume(t.getResult())
                }
            } else {
                cont.resumeWithException(exception)
            }
        }
        // Cancelling the coroutine cancels the token source if one was given; awaitTask passes
        // none.
        cancellationTokenSource?.let { c ->
            cont.invokeOnCancellation {
                c.cancel()
            }
        }
    }
}
