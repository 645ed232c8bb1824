/*
 * Maps item classes to integer view types and to the factories that build their view holders. A
 * class's view type is its index in registration order, and that same number later looks up both
 * the class and its factory.
 */
package app.adapter.module

import animation.Item
import app.support.MissingModuleException

internal class ModuleRegistry {

    private val moduleClasses: MutableList<Class<Item>> = mutableListOf()
    private val moduleCreators =
        mutableMapOf<Class<Item>, ModuleViewHolderFactory<Item>>()

    fun register(
        clazz: Class<Item>,
        creator: ModuleViewHolderFactory<Item>
    ) {
        moduleCreators[clazz] = creator
        // Registering a class again replaces its factory but keeps its first index, so view types
        // already handed out stay valid.
        if (!moduleClasses.contains(clazz)) {
            moduleClasses.add(clazz)
        }
    }

    fun getModuleClass(viewType: Int): Class<Item>? = moduleClasses[viewType]

    fun getCreator(viewType: Int): ModuleViewHolderFactory<Item>? {
        return moduleCreators[getModuleClass(viewType)]
    }

    fun getViewType(clazz: Class<Item>): Int {
        if (!moduleClasses.contains(clazz))
            throw MissingModuleException(clazz.simpleName + " not registered as an Module data type.")
        return moduleClasses.indexOf(clazz)
    }
}
