package app.observer

import kotlin.reflect.KClass

/** Support Singleton behaviors. Allow callers to lookup an instance of the class if it can easily determined to single-instance. */
object InstanceRegistry {
	/**
	 * One entry per concrete class; registering a second instance replaces the first.
	 */
	private val classMap by lazy { HashMap<KClass<ObservableHandler<*>>, ObservableHandler<*>>() }
	
	@Suppress("UNCHECKED_CAST")
	fun getInstance(clazz: KClass<ObservableHandler<*>>): ObservableHandler<Any>? {
		// Returns null when no instance of this class has been constructed.
		return classMap[clazz] as ObservableHandler<Any>?
	}
	
	@Suppress("UNCHECKED_CAST")
	fun <T> register(instance: ObservableHandler<T>) {
		// Called from the ObservableHandler init block, so every instance registers itself when it
		// is created.
		classMap[instance::class as KClass<ObservableHandler<*>>] = instance
	}
}
