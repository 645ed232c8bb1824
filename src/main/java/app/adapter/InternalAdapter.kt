/*
 * Connects each model class to the ItemModule that draws it. addItemModule finds the class from
 * the module's generic supertype, validates it and registers a holder factory, which gives the
 * class a view type. updateItems hands lists to an AsyncListDiffer. getItemViewType and
 * onCreateViewHolder map each item through the registry to a ModuleViewHolder, which forwards
 * binding, recycling, clicks, swipes and swipe drawing to the module's hooks. applyFilter only
 * raises a flag that the diff callback reads until the next list is committed.
 */
package app.adapter

import android.graphics.Canvas
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.Item
import app.adapter.module.ModuleRegistry
import app.adapter.module.ModuleViewHolderFactory
import app.adapter.module2.ItemModule
import app.diff.FilterDiffCallback
import app.itemmodule.ItemModuleValidator
import app.swipe.AnimatedViewHolder
import app.swipe.AnimationMetadata
import app.swipe.Metadata
import app.swipe2.SwipeActionTouchCallback
import app.swipe3.SwipeAction.SwipeDirection
import java.lang.reflect.ParameterizedType

/**
 * The module adapter's core: the adapter of [recyclerView], whose rows are drawn by the item
 * modules attached to it, one module per model class (the module's type argument). The list is
 * replaced as a whole through [updateItems] and diffed on a background thread.
 */
internal class InternalAdapter(private val recyclerView: RecyclerView) :
    RecyclerView.Adapter<AnimatedViewHolder<Item>>() {

    //region Modules

    /** model class → the module that draws it */
    private val itemModules = mutableMapOf<Class<*>, ItemModule<*>>()

    /** view types (registration order) and the holder factory of each model class */
    private val moduleRegistry = ModuleRegistry()

    //endregion

    //region Items

    /** set by [applyFilter] until the next update is committed: every row then rebinds */
    @Volatile
    private var isNewFilter = false

    /**
     * The last filter given, kept only to tell a new filter from a repeat.
     */
    private var filter: String? = null

    /**
     * The callback gets a lambda, not the value, so a diff running on the background thread reads
     * the flag as it stands at that moment.
     */
    private val differ = AsyncListDiffer(this, FilterDiffCallback { isNewFilter })

    //endregion

    init {
        // A list whose layout names no layout manager shows its rows one under the other.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = this
        // Rows swipe only where their module holds a swipe hook; others keep no movement flags.
        SwipeActionTouchCallback().attachToRecyclerView(recyclerView)
    }

    /**
     * Attaches [itemModule] for the model class it is declared with; a second module for the same
     * model class or one without a layout throws.
     */
    fun addItemModule(itemModule: ItemModule<out Item>) {
        // All checks run before the map is written, so a rejected module leaves no entry behind.
        val modelClass = modelClassOf(itemModule)
        ItemModuleValidator.ensureModelNotAttached(itemModules, modelClass)
        ItemModuleValidator.ensureLayoutResource(recyclerView.context, itemModule.javaClass, itemModule.config.value)
        itemModules[modelClass] = itemModule

        @Suppress("UNCHECKED_CAST")
        val module = itemModule as ItemModule<Item>
        @Suppress("UNCHECKED_CAST")
        moduleRegistry.register(modelClass as Class<Item>, object : ModuleViewHolderFactory<Item> {
            override fun createViewHolder(parent: ViewGroup): AnimatedViewHolder<Item> =
                ModuleViewHolder(parent, module)
        })
    }

    /**
     * A new [filter] makes the next [updateItems] rebind every row (their text is highlighted by
     * it); the same filter again changes nothing.
     */
    fun applyFilter(filter: String?) {
        // Calling with "a" and then "a" again raises the flag only once; null after null changes
        // nothing.
        if (filter != this.filter) {
            this.filter = filter
            isNewFilter = true
        }
    }

    /**
     * Replaces the items; [onAfter] runs once the new list is on the adapter. Every item must have
     * a module attached.
     */
    fun updateItems(items: List<Item>, onAfter: (() -> Unit)? = null) {
        ItemModuleValidator.ensureItemsHaveModules(itemModules, items)
        differ.submitList(items) {
            // Cleared only in the commit callback, so every comparison made during this diff still
            // sees the new filter as set.
            isNewFilter = false
            onAfter?.invoke()
        }
    }

    //region Adapter

    override fun getItemCount(): Int = differ.currentList.size

    @Suppress("UNCHECKED_CAST")
    override fun getItemViewType(position: Int): Int =
        moduleRegistry.getViewType(differ.currentList[position].javaClass as Class<Item>)

    /**
     * The view type always comes from getItemViewType, which took it from the same registry.
     * initViewBinder runs once per holder, before its first bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimatedViewHolder<Item> =
        moduleRegistry.getCreator(viewType)!!.createViewHolder(parent).also { it.initViewBinder() }

    override fun onBindViewHolder(holder: AnimatedViewHolder<Item>, position: Int) {
        val model = differ.currentList[position]
        val moduleHolder = holder as ModuleViewHolder
        // A holder last bound to item id 7 and bound again to id 7 (because its content or the
        // filter changed) is a rebind and is drawn without animation. Bound to id 9, it animates
        // as a new row.
        val isRebinding = moduleHolder.boundItemId == model.itemId()
        moduleHolder.boundItemId = model.itemId()
        holder.bind(
            model,
            Metadata(
                position = position,
                isRebinding = isRebinding,
                isFirst = position == 0,
                isLast = position == itemCount - 1,
                animationMetadata = object : AnimationMetadata {
                    override val isAnimated = !isRebinding
                }
            )
        )
    }

    /**
     * holder.model is the item last bound, so the module's recycle hook sees what the row was
     * showing.
     */
    override fun onViewRecycled(holder: AnimatedViewHolder<Item>) {
        holder.onUnbind(holder.model)
    }

    //endregion

    /**
     * The holder of one module's rows: binding, recycling, clicks and swipes go to the module's
     * callbacks and hooks.
     */
    private class ModuleViewHolder(parent: ViewGroup, private val module: ItemModule<Item>) :
        AnimatedViewHolder<Item>(
            parent,
            module.config.value!!,
            module.config.createAnimator(),
            module.onRecycleDefault,
            module.items
        ) {

        /** id of the item last bound here, to tell a rebind from a new item */
        var boundItemId: Long? = null

        /**
         * Each hook is optional; when the module has none, the event does nothing here.
         */
        override fun onViewCreated() {
            module.getOnBindDefault()?.invoke(viewBinder)
        }

        override fun onBind(model: Item) {
            module.getOnBind()?.invoke(model, viewBinder, metadata)
        }

        override fun onUnbind(model: Item) {
            module.getOnRecycle()?.invoke(model, viewBinder, metadata)
        }

        override fun onItemClicked(model: Item) {
            module.items.eventHook?.handler?.invoke(model, viewBinder, metadata)
        }

        override fun onSwiped(model: Item, swipeDirection: SwipeDirection) {
            module.items.swipeHook?.handler?.invoke(model, viewBinder, metadata)
        }

        /**
         * Swipe drawing uses the same hook as the swipe itself, so a row without a swipeHook draws
         * no overlay.
         */
        override fun drawOverlay(canvas: Canvas, xAxisOffset: Float) {
            module.items.swipeHook?.canvasHandler?.invoke(canvas, xAxisOffset, viewBinder)
        }
    }

    companion object {
        /**
         * The model class [itemModule] is declared with: the first class type argument up its
         * superclasses (`AgencyDelegate : BaseItemDelegate<Agency>` gives Agency).
         */
        private fun modelClassOf(itemModule: ItemModule<*>): Class<*> {
            // Walks up the superclass chain. For class A : B<Agency>(), the first step finds
            // Agency. When a supertype's first argument is a type variable or a parameterized
            // type, the search moves on to that supertype's own superclass. Reaching Object ends
            // the loop and throws.
            var type = itemModule.javaClass.genericSuperclass
            while (type != null) {
                if (type is ParameterizedType) {
                    val argument = type.actualTypeArguments.firstOrNull()
                    if (argument is Class<*>) return argument
                    type = (type.rawType as Class<*>).genericSuperclass
                } else {
                    type = (type as Class<*>).genericSuperclass
                }
            }
            throw IllegalArgumentException("No model class for " + itemModule.javaClass.simpleName)
        }
    }
}
