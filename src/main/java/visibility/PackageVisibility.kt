/*
 * Defines a Kotlin reflection visibility for package-private members: it ranks above private
 * visibilities and below all others, and it normalizes to protected.
 */
package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object PackageVisibility :
        Visibility("package", false) {

    override fun compareTo(visibility: Visibility): Int? =
        when {
            // Same instance gives 0; visibilities accepted by Visibilities.isPrivate give 1, all others -1.
            this === visibility -> 0
            Visibilities.INSTANCE.isPrivate(visibility) -> 1
            else -> -1
        }

    override fun getInternalDisplayName() = "public/*package*/"
    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE
}
