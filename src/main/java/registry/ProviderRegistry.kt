/*
 * Stores providers keyed by their runtime class under a lock, so a later registration of the same
 * class replaces the earlier one.
 */
package registry

/**
 * The providers the application registers at start-up (AppCore.setupLibraries), one per type;
 * registering another of the same type replaces it.
 */
object ProviderRegistry {
    private val providers = LinkedHashMap<Class<*>, Any>()

    fun register(provider: Any) {
        synchronized(providers) { providers[provider.javaClass] = provider }
    }
}
