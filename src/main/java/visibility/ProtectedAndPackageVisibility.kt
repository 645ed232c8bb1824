package visibility

import Na.w0_2
import Na.x0_2

object ProtectedAndPackageVisibility : x0_2("protected_and_package", true) {

    override fun a(visibility: x0_2): Int? =
        when {
            this == visibility -> 0
            // Comparing with w0_2.b_2.c gives null, meaning no order, rather than -1.
            visibility === w0_2.b_2.c -> null
            w0_2.a.b(visibility) -> 1
            else -> -1
        }

    override fun b() = "protected/*protected and package*/"
    override fun d(): x0_2 = w0_2.g_2.c
}
