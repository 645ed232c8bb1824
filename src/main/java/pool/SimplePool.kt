/*
 * A fixed-capacity last-in-first-out pool. Release pushes onto the top of an array, and acquire
 * pops from the top and clears that slot. The capacity must be positive. Releasing an instance the
 * pool already holds (compared by identity) fails a check. Releasing into a full pool returns
 * false, so the caller discards the instance.
 */
package pool

open class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {

    private var size: Int = 0

    private val items: Array<Any?>

    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls(size = maxPoolSize)
    }

    private operator fun contains(instance: T): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun acquire(): T? {
        if (size > 0) {
            val instance: T = items[size - 1] as T
            items[size - 1] = null
            --size
            return instance
        }
        return null
    }

    override fun release(instance: T): Boolean {
        check(!contains(instance)) { "Already in the pool!" }
        return if (size < items.size) {
            items[size] = instance
            ++size
            true
        } else {
            false
        }
    }
}
