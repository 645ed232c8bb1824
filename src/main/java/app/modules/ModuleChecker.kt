/*
 * Records the classes of initialised objects. In debug builds it keeps them in a lazily created
 * list, and when logging is enabled it logs a line naming each class.
 */
package app.modules

import app.runtime.AppConfig
import log.LogFacade

object ModuleChecker {
    /**
     * Duplicates are allowed; registering a class twice adds it twice.
     */
    private val instances: Lazy<ArrayList<Class<*>>> = lazy { ArrayList() }

    /**
     * Registers the class of the given initialised instance.
     */
    @JvmStatic
    fun onInitialised(obj: Any) {
        val clazz: Class<*> = obj.javaClass
        ModuleChecker.register(clazz)
    }

    private fun getTag(): String {
        return "ModulChecker"
    }

    private fun buildInitMessage(c: Class<*>): String {
        // Example: class Foo in package a.b yields "The Foo.class initialised...   (a.b.Foo)".
        return """The ${c.simpleName}.class initialised...   (${c.canonicalName})"""
    }

    fun register(clazz: Class<*>) {
        if (AppConfig.isDebugBuild()) {
            instances.value.add(clazz)
        }
        if (AppConfig.isLogEnabled()) {
            LogFacade.info(::getTag) { buildInitMessage(clazz) }
        }
    }
}
