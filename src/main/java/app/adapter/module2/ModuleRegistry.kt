/*
 * Keeps a map from class to item module, exposed through getModules, while both typed lookups here
 * return null.
 */
package app.adapter.module2

public class ModuleRegistry {

    private val modules = mutableMapOf<Class<*>, ItemModule<*>>()
    fun getSomeModule(): SomeModule? {
        return null
    }

    fun getModules(): Map<Class<*>, ItemModule<*>> {
        return modules
    }

    fun getOther(): OtherModule? {
        return null
    }
}
