/*
 * A main-looper Handler bound to a lifecycle owner. It registers an observer when constructed, and
 * on destroy it removes every queued runnable and message.
 */
package app.handler

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A main-thread handler tied to a screen: when the screen is destroyed its pending runnables and
 * messages are dropped, so none of them runs on a dead screen. Messages go to [callback].
 */
class DelayedHandler(owner: LifecycleOwner, private val callback: ((Message) -> Unit)? = null) :
    Handler(Looper.getMainLooper()) {

    init {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // A null token matches everything in the queue.
                removeCallbacksAndMessages(null)
            }
        })
    }

    override fun handleMessage(msg: Message) {
        // Without a callback, messages are taken off the queue and ignored.
        callback?.invoke(msg)
    }
}
