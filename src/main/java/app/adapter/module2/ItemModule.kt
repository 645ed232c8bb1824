/*
 * Holds the per-type setup of an item module: optional bind and recycle callbacks, a config, and
 * the swipe-action state for items of type M. configure wraps the current config in a
 * ConfigOverlay, runs the block on it, and stores the overlay's snapshot as the new config.
 * Because the overlay writes through, value changes made in the block also land in the config
 * object that was current before.
 */
package app.adapter.module2

import animation.Item
import app.config.ValueMap
import app.support.AssignOnceDelegate
import app.swipe.Metadata as ItemMetadata
import app.swipe.ViewBinder
import app.swipe3.SwipeActionState

public abstract class ItemModule<M : Item> {
    private var onBindDefault: ((ViewBinder) -> Unit)? = null
    private var onRecycle: ((M, ViewBinder, ItemMetadata) -> Unit)? = null
    private var onBind: ((M, ViewBinder, ItemMetadata) -> Unit)? = null

    /*Setup*/
    @JvmField
    internal val onRecycleDefault = ValueMap<M>()

    /**
     * The starting config is a MutableModuleConfig, whose value and animator are both null.
     */
    private val configHolder = AssignOnceDelegate<ModuleConfig>(MutableModuleConfig())
    internal var config: ModuleConfig by configHolder

    internal fun configure(block: ConfigOverlay.() -> Unit) {
        val overlay = ConfigOverlay(config)
        overlay.block()
        // The snapshot is stored, not the overlay, so the next configure wraps this copy rather
        // than the older object.
        this.config = overlay.snapshot()
    }
    /*State*/
    @JvmField
    val items: SwipeActionState<M> = SwipeActionState()

    fun getOnBind(): ((M, ViewBinder, ItemMetadata) -> Unit)? {
        return onBind
    }

    fun getOnBindDefault(): ((ViewBinder) -> Unit)? {
        return onBindDefault
    }

    fun getOnRecycle(): ((M, ViewBinder, ItemMetadata) -> Unit)? {
        return onRecycle
    }
    /**
     * Replaces any previous bind callback.
     */
    fun setOnBind(block: (M, ViewBinder, ItemMetadata) -> Unit) {
        this.onBind = block
    }

    /**
     * Like setOnBind, this replaces any earlier recycle callback rather than chaining it.
     */
    fun setOnRecycle(block: (M, ViewBinder,ItemMetadata) -> Unit) {
        this.onRecycle=block
    }
}
