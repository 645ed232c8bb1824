/*
 * Shows MenuSheet bottom sheets on the main thread after a delay and passes route-detail option
 * requests to listeners. scheduleShow packs the builder, the FragmentManager and an optional tag
 * into a what=1 Message, in that order. handleOptionsMessage unpacks them by index later. Because
 * pending what=1 messages are dropped before each send, a burst of requests shows only the last
 * one.
 */
package app.notifier

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.fragment.app.FragmentManager
import app.details.MenuSheet
import app.ui.base3.HostActivity
import app.model.route.RouteDetailsAction
import app.observer.ObservableHandler
import app.util.RandomDelay
import java.io.Serializable

object MoreOptionsNotifier : ObservableHandler<MoreOptionsNotifier.MoreOptionsListener>() {

    private val handler3 = Handler(Looper.getMainLooper(), ::handleOptionsMessage)

    @JvmField
    val instance: MoreOptionsNotifier = this

    @JvmStatic
    fun getInstance(): MoreOptionsNotifier = this

    interface MoreOptionsListener {
        fun onOptionRequired(id: RouteDetailsAction, payloads: Array<Serializable>?): Boolean
    }

    /**
     * Runs on the main looper. If the FragmentManager has already saved its state, the request is
     * dropped instead of showing the sheet after state loss.
     */
    private fun handleOptionsMessage(message: Message): Boolean {
        when(message.what) {
            1 -> {
                @Suppress("UNCHECKED_CAST")
                message.obj!!.let { it as Array<Any>; Triple(it[0] as MenuSheet.Builder<*, *>, it[1] as FragmentManager, it.getOrNull(2) as String?) }.let { obj ->
                    if(obj.second.isStateSaved) return true
                    // Used only when the caller gave no tag, so untagged sheets get a tag with a
                    // random suffix.
                    val fallback = "MORE_OPTIONS_${RandomDelay.randomString(3, true)}"
                    obj.first.build().show(obj.second, obj.third ?: fallback)
                }
            }
        }
        // Returning true tells Handler that the message was consumed, including for unknown what
        // codes.
        return true
    }

    fun scheduleShow(builder: MenuSheet.Builder<*, *>, fm: FragmentManager, delay: Int, customTag: String?) {
        // Builders without items are never scheduled, and they do not cancel a sheet that is
        // already pending.
        if(!builder.hasItems) return
        // only the last requested sheet is shown
        handler3.removeMessages(1)
        handler3.sendMessageDelayed(Message.obtain(handler3, 1, arrayOf(builder, fm, customTag)), delay.toLong())
    }

    fun show(builder: MenuSheet.Builder<*, *>, activity: HostActivity<*>, delay: Int = 25, customTag: String? = null) = scheduleShow(builder, activity.supportFragmentManager, delay, customTag)

    fun requireOption(id: RouteDetailsAction, payloads: Array<Serializable>?) = onNotifyData { callback -> callback.onOptionRequired(id, payloads) }
    /**
     * A null payload becomes a null array, not an array holding null.
     */
    fun requireOption(id: RouteDetailsAction, payload: Serializable?) = requireOption(id, if (payload != null) arrayOf(payload) else null)

    fun requireOptionSingle(id: RouteDetailsAction, payload: Serializable?) = requireOption(id, payload)
}
