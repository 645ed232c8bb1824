/*
 * Keeps subscribers for handler classes that have no instance yet, grouped by class and then by
 * the coroutine context they are notified on. register first asks InstanceRegistry for a live
 * handler: if there is one, the subscriber goes straight into it and true is returned. Otherwise
 * the subscriber is parked here and false is returned. copyPendingTo later moves a class's parked
 * subscribers into its handler. Both maps are built on first use.
 */
package app.observer

import app.modules.ModuleChecker
import kotlin.coroutines.CoroutineContext
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

object EventRegistry {
    init {
        // Reports this object to ModuleChecker as soon as it is first initialised.
        ModuleChecker.onInitialised(this)
    }

    // Subscribers registered for handler classes that have no instance yet
    private val targetHandlers: Lazy<LinkedHashMap<KClass<ObservableHandler<*>>, HashMap<CoroutineContext, CopyOnWriteArrayList<Any>>>> =
        lazy { createHandlerMap() }
    val listeners: Lazy<LinkedHashMap<KClass<*>, CopyOnWriteArrayList<Callback>>> =
        lazy { createListenerMap() }

    private val handlerMap: LinkedHashMap<KClass<ObservableHandler<*>>, HashMap<CoroutineContext, CopyOnWriteArrayList<Any>>>
        get() = targetHandlers.value

    private fun hasHandlers(target: KClass<*>): Boolean {
        return handlerMap.containsKey(target)
    }

    /**
     * Returns the existing per-context map for the class, or inserts and returns an empty one; the
     * cast is needed because the map is keyed by handler classes.
     */
    private fun getOrCreateSubscribers(target: KClass<*>): HashMap<CoroutineContext, CopyOnWriteArrayList<Any>> {
        return handlerMap[target]
            ?: HashMap<CoroutineContext, CopyOnWriteArrayList<Any>>().also {
                handlerMap[target as KClass<ObservableHandler<*>>] = it
            }
    }

    private fun createHandlerMap(): LinkedHashMap<KClass<ObservableHandler<*>>, HashMap<CoroutineContext, CopyOnWriteArrayList<Any>>> =
        LinkedHashMap<KClass<ObservableHandler<*>>, HashMap<CoroutineContext, CopyOnWriteArrayList<Any>>>()

    private fun createListenerMap(): LinkedHashMap<KClass<*>, CopyOnWriteArrayList<Callback>> = LinkedHashMap()

    // Moves the pending subscribers of the handler's class into the handler itself
    fun <T> copyPendingTo(target: ObservableHandler<T>) {
        if (!hasHandlers(target::class)) {
            return
        }
        val targetClass: KClass<*> = target::class
        handlerMap[targetClass]?.takeIf { it.isNotEmpty() }?.let {
            it.entries.forEach { (notifyOn, subscribers) ->
                target.getOrCreateSubscribers(notifyOn).let { set ->
                    subscribers.forEach { subscriber ->
                        if (!set.contains(subscriber as T)) {
                            set.add(subscriber as T)
                        }
                    }
                }
            }
            // After the move the class entry is removed, so a later call for the same class
            // returns early.
            it.clear()
            handlerMap.remove(targetClass)
        }
    }

    // Returns true when the handler instance already exists, false when the subscriber is kept pending
    fun register(
        target: KClass<*>,
        subscriber: Any,
        notifyOn: CoroutineContext = dispatcher
    ): Boolean {
        InstanceRegistry
            .getInstance(target as KClass<ObservableHandler<*>>)?.let { handler ->
                handler.getOrCreateSubscribers(notifyOn).let { list ->
                    if (!list.contains(subscriber)) {
                        list.add(subscriber)
                    }
                }
                return true
            } ?: run {
            getOrCreateSubscribers(target).run {
                // Unlike the live path, no duplicate check is made here: registering the same
                // subscriber twice before the handler exists stores it twice, and copyPendingTo
                // then keeps one.
                if (containsKey(notifyOn)) {
                    getValue(notifyOn).add(subscriber)
                    return@run
                }
                put(notifyOn, CopyOnWriteArrayList<Any>().apply { add(subscriber) })
            }
            return false
        }
    }

    interface Callback {
        fun onReady(instance: ObservableHandler<*>)
    }

}
