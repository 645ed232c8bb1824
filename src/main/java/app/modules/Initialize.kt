package app.modules

/**
 * Reports this object to [ModuleChecker] as initialised; called from the init block of the app's
 * singletons.
 */
fun Any.initialize() = ModuleChecker.onInitialised(this)
