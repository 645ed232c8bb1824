package app.observer

import android.os.Handler
import android.os.Looper
import android.os.Message
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Maintains a map of subscribers, partitioned by coroutine context.
 * When loop is performed, each coroutine context will be switched to prior to the loop statements.
 */
open class ObservableHandler<T>(private val WORK_CONTEXT: CoroutineContext = Dispatchers.Default) {

    /**
     * Keyed by the context passed to subscribe; forEach switches into each key before calling that
     * key's subscribers.
     */
    val subscriberMap by lazy { HashMap<CoroutineContext, CopyOnWriteArrayList<T>>() }
    private val handlerInstance by lazy { Handler(Looper.getMainLooper(), MessageCallback()) }

    init {
        InstanceRegistry.register(this)
        EventRegistry.also { registry ->
            registry.copyPendingTo(this)
            val listeners = registry.listeners
            if (listeners.isInitialized()) {
                (listeners.value[this@ObservableHandler.javaClass.kotlin] as CopyOnWriteArrayList<EventRegistry.Callback>?)?.run {
                    if (isNotEmpty()) {
                        forEach { it.onReady(this@ObservableHandler) }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no one has subscribed on this context, so unSubscribe then does nothing.
     */
    private fun lookupSubscribers(context: CoroutineContext) = synchronized(subscriberMap) { subscriberMap[context] }

    /** Launch a block in the ObservableHandler's work context */
    private fun launchBlock(block: suspend () -> Unit) = GlobalScope.launch(WORK_CONTEXT) { block() }

    /** Subscribers are grouped by CoroutineContext. */
    fun subscribersFor(context: CoroutineContext) = synchronized(subscriberMap) {
        lookupSubscribers(context) ?: CopyOnWriteArrayList<T>().also {
            // The new empty list is stored right away, so a later subscribe on the same context
            // finds it and adds to it.
            subscriberMap[context] = it
        }
    }

    /** Subscribe participant(s) to observable notifications, making the callbacks in the context specified */
    fun subscribe(subscriber: Array<T>,
                  notifyOn: CoroutineContext = dispatcher) {
        synchronized(subscriberMap) {
            // The list changes themselves run later on WORK_CONTEXT; the map lookup there
            // takes the lock again.
            launchBlock {
                subscribersFor(notifyOn).also { subscribers ->
                    var changed = false
                    // A subscriber that is already present is skipped, so subscribing the same
                    // object twice leaves one entry.
                    subscriber.forEach { if (!subscribers.contains(it)) {
                        subscribers.add(it)
                        changed = true } }
                    // onSubscribed runs on the main thread, and only when at least one new
                    // subscriber was added.
                    if (changed) {
                        withContext(Dispatchers.Main) {
                            onSubscribed()
                        }
                    }
                }
            }
        }
    }

    /** Unsubscribe participants */
    fun unSubscribe(subscriber: Array<T>, context: CoroutineContext = dispatcher) {
        synchronized(subscriberMap) {
            launchBlock {
                lookupSubscribers(context)?.also { subscribers ->
                    subscribers.removeAll(subscriber)
                    // An emptied context is removed from the map, so hasSubscribers turns false
                    // once every context is emptied.
                    if (subscribers.isEmpty())
                        synchronized(subscriberMap) { subscriberMap.remove(context) }
                    // Unlike subscribe, this callback runs even when nothing was removed.
                    withContext(Dispatchers.Main) {
                        onUnsubscribed()
                    }
                }
            }
        }
    }

    //region The other forms the callers subscribe with
    /** The pending-subscriber form EventRegistry fills; the same list as [subscribersFor]. */
    fun getOrCreateSubscribers(context: CoroutineContext) = subscribersFor(context)

    @Suppress("UNCHECKED_CAST")
    private fun single(subscriber: T): Array<T> = arrayOf<Any?>(subscriber) as Array<T>

    fun subscribe(subscriber: T) = subscribe(single(subscriber))

    fun unsubscribe(subscriber: T) = unSubscribe(single(subscriber))

    fun addListeners(subscriber: Array<T>, notifyOn: CoroutineContext) = subscribe(subscriber, notifyOn)

    fun removeListeners(subscriber: Array<T>, context: CoroutineContext) = unSubscribe(subscriber, context)

    fun addListeners(subscriber: T) = subscribe(subscriber)

    fun removeListeners(subscriber: T) = unsubscribe(subscriber)

    fun addListener(subscriber: T) = subscribe(subscriber)

    fun removeListener(subscriber: T) = unsubscribe(subscriber)

    fun register(subscriber: T) = subscribe(subscriber)

    fun unregister(subscriber: T) = unsubscribe(subscriber)

    /** [forEach] under the names the helpers and notifiers call it by. */
    fun notifyAll(f: suspend (T) -> Unit) = forEach(f)

    fun onNotifyData(f: suspend (T) -> Unit) = forEach(f)
    //endregion

    /** Override to know when the unsubscribe operation completes */
    protected open fun onUnsubscribed() {
    }

    /** Override to know when the subscribe operation completes */
    protected open fun onSubscribed() {
    }

    /** Question whether any subscribers are registered for any context */
    fun hasSubscribers() = synchronized(subscriberMap) { subscriberMap.size > 0 }

    /** Allows participants to process their observation in a coroutine context */
    fun forEach(f: suspend (T) -> Unit) {
        synchronized(subscriberMap) {
            // With no subscribers nothing is launched and f is never called.
            if  (hasSubscribers()) {
                launchBlock {
                    synchronized(subscriberMap) { HashMap(subscriberMap) }.forEach {
                        val context = it.key
                        // Each group is called inside its own context, one context after another
                        // and in list order.
                        withContext(context) {
                            val value = it.value
                            value.forEach {
                                f(it)
                            }
                        }
                    }
                }
            }
        }
    }

    /** Blocks that are to be performed on the main thread. This can be used as a cheap timer. */
    fun postDelayed(runnable: Runnable, delay: Int) {
        handlerInstance.apply {
            val unsubWhat = UNSUBSCRIBE_WHAT
            // Any message still waiting is removed first, so only the latest runnable fires, after
            // its own delay.
            removeMessages(unsubWhat)
            sendMessageDelayed(Message.obtain(handlerInstance, unsubWhat, runnable), delay.toLong())
        }
    }

    /** Messages to be processed based on the object code */
    private inner class MessageCallback : Handler.Callback {
        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                // obj is read as an array of before, block and after; before runs, forEach is
                // started, and after runs without waiting for it.
                subscribeWhat() -> msg.obj.let { tuple ->
                    (tuple as Array<*>).let {
                        val before = it[0] as () -> Unit
                        val block = it[1] as suspend (T) -> Unit
                        val after = it[2] as () -> Unit
                        before()
                        forEach(block)
                        after()
                    }
                }

                unsubscribeWhat() -> msg.obj.let { block ->
                    (block as Runnable).run()
                }
            }
            // Returns true for every code, so unknown codes are dropped.
            return true
        }
    }

    companion object {
        /** Message codes handled by the main thread handler */
        private val SUBSCRIBE_WHAT = 1
        private val UNSUBSCRIBE_WHAT = 2

        fun subscribeWhat() = SUBSCRIBE_WHAT
        fun unsubscribeWhat() = UNSUBSCRIBE_WHAT

        fun <T> subscribe(handler: ObservableHandler<T>, subscriber: Array<T>) = handler.subscribe(subscriber)
        fun <T> subscribe(handler: ObservableHandler<T>, subscriber: T) = handler.subscribe(subscriber)
        fun <T> unsubscribe(handler: ObservableHandler<T>, subscriber: Array<T>) = handler.unSubscribe(subscriber)
        fun <T> unsubscribe(handler: ObservableHandler<T>, subscriber: T) = handler.unsubscribe(subscriber)
    }
}
