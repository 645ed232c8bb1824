/*
 * Owns one BroadcastReceiver and registers it on the app context wrapper with an IntentFilter
 * built from the actions collected by addActions. Each received intent that has an action goes to
 * handleIntent.
 */
package app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import app.context.AppContext
import app.observer.ObservableHandler

/**
 * A broadcast receiver registered at run time, whose subscribers ([L]) hear about what it
 * receives. Subclasses name their actions in [registerActions] and handle each broadcast in
 * [handleIntent].
 *
 * @param registerNow registers the receiver as soon as the object is created; otherwise the
 * subclass registers it (through [registerCallback]) when it needs to.
 */
abstract class BroadcastReceiverBase<L>(registerNow: Boolean) : ObservableHandler<L>() {
    private val actions = LinkedHashSet<String>()
    private var filter: IntentFilter? = null
    /**
     * Lets registerCallback and unregisterCallback be called any number of times.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            intent.action?.let { handleIntent(intent, it) }
        }
    }

    /**
     * With registerNow, this runs inside the base constructor, before the subclass's own
     * initializers. Its actions must therefore be added in an overridden registerActions that then
     * calls super.
     */
    init {
        if (registerNow) registerCallback()
    }

    protected fun getContext(): Context = AppContext.contextWrapper

    protected fun addActions(vararg action: String) {
        actions.addAll(action)
    }

    /** Subclasses add their actions, then call this to build the filter. */
    protected open fun registerActions() {
        filter = IntentFilter().apply { actions.forEach { addAction(it) } }
    }

    protected abstract fun handleIntent(intent: Intent, action: String)

    /** Starts receiving; a second call does nothing. */
    protected open fun registerCallback() {
        if (registered) return
        registerActions()
        // filter is set by registerActions just above. RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out.
        ContextCompat.registerReceiver(getContext(), receiver, filter!!, ContextCompat.RECEIVER_NOT_EXPORTED)
        registered = true
    }

    protected open fun unregisterCallback() {
        // Guarded because unregistering a receiver that isn't registered throws.
        if (!registered) return
        getContext().unregisterReceiver(receiver)
        registered = false
    }
}
