package app.metadata

import java.io.InputStream
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite
import schema.MetadataMessage

fun InputStream.readMetadata(): Pair<MetadataMessage?, BinaryVersion> {
    return use {
        val version = BinaryVersion.read(it)

        val proto = if (version.isCompatible()) {
            val registry = ExtensionRegistryLite.d()
            MetadataExtensions.register(registry)
            MetadataMessage.parseFrom(it, registry)
        } else null

        proto to version
    }
}
