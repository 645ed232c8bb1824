/*
 * Wraps the metadata library's BinaryVersion with a fixed CURRENT version of 1.0.7, checks
 * compatibility against it, and reads a version from a stream.
 */
package app.metadata

import java.io.DataInputStream
import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion as BaseVersion

class BinaryVersion(vararg numbers: Int) : BaseVersion(*numbers) {

    fun isCompatible(): Boolean {
        return isCompatibleTo(CURRENT)
    }

    companion object {
        @JvmField
        val CURRENT = BinaryVersion(1, 0, 7)

        @JvmField
        val EMPTY = BinaryVersion()

        // The stream holds the count of version numbers followed by the numbers themselves.
        fun read(stream: InputStream): BinaryVersion {
            val input = DataInputStream(stream)
            val size = input.readInt()

            // One readInt per declared count, so a count of zero or less yields an empty version.
            val result = (1..size).map { input.readInt() }.toIntArray()

            return BinaryVersion(*result)
        }
    }
}
