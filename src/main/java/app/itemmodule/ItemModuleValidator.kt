/*
 * Guards module registration and item binding: each check throws its own exception when a
 * precondition fails and returns normally when it passes. The three cases are a model class
 * registered twice, an item whose class has no module, and a layout id that is null or cannot be
 * resolved. Callers run a check just before acting on the module map, the item list or the layout
 * id.
 */
package app.itemmodule

import android.content.Context
import android.content.res.Resources
import app.support.DuplicateModuleException
import app.support.LayoutResourceException
import app.support.MissingModuleException
import app.identity.UniqueKey
import animation.Item
import app.adapter.module2.ItemModule

class ItemModuleValidator {
    companion object {
        /**
         * Call this before adding a module keyed by modelClass. An existing key throws instead of
         * letting the current module be replaced.
         */
        @Throws(DuplicateModuleException::class)
        fun ensureModelNotAttached(
            itemModulesMap: Map<Class<*>, ItemModule<*>>,
            modelClass: Class<*>
        ) {
            if (itemModulesMap.containsKey(modelClass)) {
                throw DuplicateModuleException("ItemModule with model class " + modelClass.getSimpleName() + " already attached")
            }
        }

        @Throws(MissingModuleException::class)
        fun ensureItemsHaveModules(
            itemModulesMap: Map<Class<*>, ItemModule<*>>,
            items: List<Item>
        ) {
            // UniqueKey items are not checked for an attached module
            val modelsWithoutModule: Item? = items
                .filter { model -> model !is UniqueKey }
                .firstOrNull { model -> !itemModulesMap.containsKey(model.javaClass) }

            // The lookup uses the item's exact runtime class, so an item whose class only extends
            // a registered model class still counts as missing. An empty list passes, and only the
            // first missing class is named.
            if (modelsWithoutModule != null) {
                throw MissingModuleException("Did you forget to attach an ItemModule? (model: " + modelsWithoutModule.javaClass.getSimpleName() + ")")
            }
        }

        @Throws(LayoutResourceException::class)
        fun ensureLayoutResource(context: Context, clazz: Class<*>, layoutId: Int?) {
            if (layoutId == null) {
                throw LayoutResourceException("Layout resource is null - Layout resource is mandatory for the creation of an " + clazz.getSimpleName())
            }

            // Any failure while resolving the id is rethrown as LayoutResourceException with the
            // not-found message. That includes the lookup throwing for an unknown id, a null
            // Resources or a null entry name. The null-id exception above lies outside this try
            // and keeps its own message.
            try {
                val resources: Resources? = context.getResources()
                if (resources == null || resources.getResourceEntryName(layoutId) == null) {
                    throw NullPointerException()
                }
            } catch (e: Exception) {
                throw LayoutResourceException("Layout resource id not found - Layout resource is mandatory for the creation of an " + clazz.getSimpleName())
            }
        }
    }
}
