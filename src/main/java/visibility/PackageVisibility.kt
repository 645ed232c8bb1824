package visibility

import Na.w0_2
import Na.x0_2

object PackageVisibility :
        x0_2("package", false) {

    override fun a(visibility: x0_2): Int? =
        when {
            // Same instance gives 0; visibilities accepted by w0_2.a.b give 1, all others -1.
            this === visibility -> 0
            w0_2.a.b(visibility) -> 1
            else -> -1
        }

    override fun b() = "public/*package*/"
    override fun d(): x0_2 = w0_2.g_2.c
}
