package pool

/**
 * Object pool contract: acquire may yield null when empty, release reports whether the instance
 * was kept.
 */
interface Pool<T : Any> {

    /**
     * Acquire a pooled object
     *
     * @return A (null) instance from the pool.
     */
    fun acquire(): T?

    /**
     * Release an object.
     *
     * @param instance The instance to return to this pool.
     *
     * @return True if the object was pooled, false if the instance should be discarded.
     */
    fun release(instance: T): Boolean
}
