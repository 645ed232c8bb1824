/*
 * Coroutine exception handler that, only on API 26 and 27, passes an exception to the thread's
 * uncaught-exception pre-handler; on every other version it does nothing. The pre-handler getter
 * on Thread is looked up once by reflection and cached in a volatile field. Every later call
 * reuses the cached lookup.
 */
package app.mainthread

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class MainExceptionHandler :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * Holding this means the lookup has not run yet; after it runs, the field holds the Method or
     * null, so a failed lookup is not retried.
     */
    @Volatile
    private var _preHandler: Any? = this

    private fun findPreHandler(): Method? {
        var result = _preHandler
        if (result !== this) return result as Method? // either null or the actual preHandler
        result = try {
            val method = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
            // The getter is invoked with a null receiver, so a method that is not both public and
            // static is rejected here.
            if (Modifier.isPublic(method.modifiers) && Modifier.isStatic(method.modifiers)) method else null
        } catch (t: Throwable) {
            null
        }
        _preHandler = result
        return result as Method?
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) {
            val method = findPreHandler()
            // The safe cast makes a getter that returns null or some other type a no-op.
            val handler = method?.invoke(null) as? Thread.UncaughtExceptionHandler
            handler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
