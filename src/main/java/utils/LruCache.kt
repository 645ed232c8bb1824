package utils

import java.util.LinkedHashMap

/**
 * Nothing is evicted automatically; get and put count as accesses, so entries() lists the least
 * recently used first.
 */
class LruCache<K : Any, V : Any>(
    initialCapacity: Int,
    loadFactor: Float
) {
    // access-ordered, so iteration starts with the least recently used entry
    private val map = LinkedHashMap<K, V>(initialCapacity, loadFactor, true)

    fun get(key: K): V? = map[key]

    fun entries(): MutableSet<MutableMap.MutableEntry<K, V>> = map.entries

    fun isEmpty(): Boolean = map.isEmpty()

    fun put(key: K, value: V): V? = map.put(key, value)

    fun remove(key: K): V? = map.remove(key)
}
