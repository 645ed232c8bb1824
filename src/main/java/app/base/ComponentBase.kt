/*
 * Every subclass reports itself to ModuleChecker during construction, before its own initializers
 * run.
 */
package app.base

import app.modules.ModuleChecker

/**
 * Base of the app's helper objects (device, network, map and keyboard helpers): each one reports
 * itself to [ModuleChecker] when it is first used.
 */
abstract class ComponentBase {
    init {
        ModuleChecker.onInitialised(this)
    }
}
