/*
 * Builds the process-wide main-thread dispatcher from an asynchronous Handler on the main looper.
 * createHandler picks, by API level, a reflective route to an async Handler and falls back to an
 * ordinary one. mainDispatcher is created once, when the object is initialised.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

internal object MainDispatchers {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any throwable while building the handler or its HandlerContext leaves this null instead of
     * failing initialisation of the whole object.
     */
    val mainDispatcher: MainDispatcher? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    fun createHandler(looper: Looper, async: Boolean): Handler {
        // An async Handler posts asynchronous messages, which Android's message queue lets through
        // synchronization barriers; a synchronous one is plain.
        if (!async) return Handler(looper)
        // From API 28 the static Handler.createAsync(Looper) exists and is called reflectively
        // with a null receiver because it is static.
        return if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            method.invoke(null, looper) as Handler
        } else try {
            // Below API 28 the hidden constructor (Looper, Callback, boolean async) is tried, with
            // no callback and async set to true.
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            ).newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            Handler(looper) // Async not found
        }
    }
}
