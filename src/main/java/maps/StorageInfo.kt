package maps

import java.io.File

/**
 * Free space of the file system that holds a directory.
 */
object StorageInfo {

    /**
     * Bytes available to the app at [dir], or null when unknown (the directory does not exist or
     * can't be read).
     */
    fun availableSpace(dir: File): Long? = dir.usableSpace.takeIf { it > 0 }
}
