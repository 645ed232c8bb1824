/*
 * Connects a LifecycleOwner that is also an ErrorHandler to InnerMessageModul. It subscribes on
 * construction, on create and on resume, and unsubscribes on pause, so messages reach the owner
 * only while it is subscribed. Each incoming message is routed by its type to the owner's onInfo
 * or onError.
 */
package app.message

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import handlers.ErrorHandler
import app.message2.Message2

open class LifecycleMessageObserver<T> private constructor(
    private val owner: T,
) : DefaultLifecycleObserver, MessageListener
        where T : LifecycleOwner, T : ErrorHandler<*> {

    companion object Factory {

        /**
         * This is the only way to build an instance, since the constructor is private. It returns
         * an anonymous subclass bound to parent, typed with a star projection.
         */
        fun <T> create(parent: T):
                LifecycleMessageObserver<*> where T : LifecycleOwner, T : ErrorHandler<*> {
            return object : LifecycleMessageObserver<T>(parent) {}
        }
    }

    // Registering as a lifecycle observer makes the callbacks below fire. Subscribing at once
    // means messages arrive even before the first onCreate or onResume.
    init {
        owner.lifecycle.addObserver(this)
        register()
    }

    private fun register() {
        InnerMessageModul.subscribe(this)
    }

    private fun unregister() {
        InnerMessageModul.unsubscribe(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        register()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        register()
    }

    // Stops delivery on pause; onResume subscribes again.
    override fun onPause(owner: LifecycleOwner) {
        unregister()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    // Empty text is dropped. Type 1 goes to onInfo and type 2 to onError; any other type, such as
    // 3 with text, reaches neither.
    override fun onMessage(message: Message2) {
        if (message.message == "")
            return

        when (message.type) {
            1 -> {
                owner.onInfo(message.message)
            }
            2 -> {
                owner.onError(message.message)
            }
        }
    }
}
