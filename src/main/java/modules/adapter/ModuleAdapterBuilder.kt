/*
 * Wraps an InternalAdapter bound to the given RecyclerView and collects item modules into it,
 * either one by one through addModule/addModules or through a builder block that fills a
 * ModuleRegistry and then calls build(). After setup, the builder forwards item lists, filtering,
 * observer registration and clearing to the same adapter.
 */
package modules.adapter

import androidx.recyclerview.widget.RecyclerView
import animation.Item
import app.adapter.InternalAdapter
import app.adapter.ItemListConverter
import app.adapter.module2.ItemModule

@Suppress("UNCHECKED_CAST")
    class ModuleAdapterBuilder(recyclerView: RecyclerView) {

        /**
         * Kotlin runs the primary constructor, including the adapter initializer, before this
         * body, so build() can already add modules to the adapter.
         */
        constructor(recyclerView: RecyclerView, block: ModuleRegistry.() -> Unit) : this(recyclerView) {
            val module = ModuleRegistry()
            module.block()
            module.build()
        }

        private val adapter: InternalAdapter = InternalAdapter(recyclerView)

        inner class ModuleRegistry {
            // Keyed by the module's runtime class name, so setting a second module of the same
            // class replaces the first.
            inner class ModuleMap : HashMap<String, ItemModule<out Item>>() {
                fun set(itemModule: ItemModule<out Item>) { put(itemModule.javaClass.name, itemModule) }
            }

            private val modules = ModuleMap()

            val moduleMap get() = modules
            fun build(){
                // HashMap iteration order is unspecified, so modules reach the adapter in hash
                // order rather than in the order they were set.
                addModules(*modules.values.toTypedArray())
            }
        }
        fun<M: Item> addModule(itemModule: ItemModule<out M>): ModuleAdapterBuilder {
            adapter.addItemModule(itemModule)
            return this
        }

        fun<M: Item> addModules(vararg itemModules: ItemModule<out M>): ModuleAdapterBuilder {
            for (moduleClass in itemModules) {
                addModule(moduleClass)
            }
            return this
        }
        val itemCount: Int get() = adapter.itemCount

        fun setFilter(filter: String?) { adapter.applyFilter(filter) }
        /**
         * Items are converted by ItemListConverter before the update; onAfter is passed through
         * and may be null.
         */
        fun setItems(items: List<Item>, onAfter: (() -> Unit)?) { adapter.updateItems(ItemListConverter.convert(items), onAfter = onAfter) }
        fun registerObserver(observer: RecyclerView.AdapterDataObserver) { adapter.registerAdapterDataObserver(observer) }
        fun unregisterObserver(observer: RecyclerView.AdapterDataObserver) { adapter.unregisterAdapterDataObserver(observer) }
        /**
         * Replaces the content with an empty list and passes no completion callback.
         */
        fun clear() { adapter.updateItems(ArrayList()) }

    }
