/*
 * Reads a version header, then parses a ProtoBuf package fragment with built-in extensions
 * registered only when that version is compatible; the stream is closed afterwards.
 */
package app.metadata

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsProtoBuf

fun InputStream.readMetadata(): Pair<ProtoBuf.PackageFragment?, BinaryVersion> {
    return use {
        val version = BinaryVersion.read(it)

        val proto = if (version.isCompatible()) {
            val registry = ExtensionRegistryLite.newInstance()
            BuiltInsProtoBuf.registerAllExtensions(registry)
            ProtoBuf.PackageFragment.parseFrom(it, registry)
        } else null

        proto to version
    }
}
