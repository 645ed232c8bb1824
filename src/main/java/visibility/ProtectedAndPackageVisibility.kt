/*
 * Defines a Kotlin reflection visibility for members that are both protected and package-visible:
 * it ranks above private visibilities, has no order against internal, and lies below all others;
 * it normalizes to protected.
 */
package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility

object ProtectedAndPackageVisibility : Visibility("protected_and_package", true) {

    override fun compareTo(visibility: Visibility): Int? =
        when {
            this == visibility -> 0
            // Comparing with Visibilities.Internal gives null, meaning no order, rather than -1.
            visibility === Visibilities.Internal.INSTANCE -> null
            Visibilities.INSTANCE.isPrivate(visibility) -> 1
            else -> -1
        }

    override fun getInternalDisplayName() = "protected/*protected and package*/"
    override fun normalize(): Visibility = Visibilities.Protected.INSTANCE
}
