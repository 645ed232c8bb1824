/*
 * Keeps AutoCloseable resources under string keys and closes them as a group. register stores a
 * resource and closes any resource it replaces, and close shuts everything down once; after that,
 * newly registered resources are closed at once instead of being stored. The maps are guarded by
 * lock, while the volatile closed flag is read outside it.
 */
package resources

import java.util.LinkedHashMap
import java.util.LinkedHashSet

class CloseableRegistry {
    @Volatile
    private var closed = false
    private val lock = LockObject()
    private val keyedCloseables: MutableMap<String, AutoCloseable> = LinkedHashMap()
    private val closeables: MutableSet<AutoCloseable> = LinkedHashSet()

    private fun closeEntry(closeable: AutoCloseable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun register(key: String, closeable: AutoCloseable) {
        if (closed) {
            closeEntry(closeable)
            return
        }
        val existing = synchronized(lock) {
            keyedCloseables.put(key, closeable)
        }
        closeEntry(existing)
    }

    /**
     * A close() that throws is rethrown wrapped in RuntimeException, leaving the remaining entries
     * open; the keyed map is not cleared, so getCloseable still returns closed resources.
     */
    fun close() {
        if (closed) return
        closed = true
        synchronized(lock) {
            for (closeable in keyedCloseables.values) {
                closeEntry(closeable)
            }
            for (closeable in closeables) {
                closeEntry(closeable)
            }
            closeables.clear()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : AutoCloseable> getCloseable(key: String): T? = synchronized(lock) {
        keyedCloseables[key] as T?
    }
}
