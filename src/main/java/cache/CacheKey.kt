package cache

/**
 * Key of a cached value of type [T].
 */
class CacheKey<T>(val name: String)
