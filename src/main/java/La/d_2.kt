/*
 * Calls e_2.E.a with the class description: false for kind f_2.a_2.f, true for f_2.d_2.f. Any
 * other kind from V0() gives an empty list.
 */
package La

import Cb.n_2
import Na.z_2

internal class d_2(storageManager: n_2, containingClass: b_2) : wb.f_2(storageManager, containingClass) {
    override fun j(): List<z_2> {
        val description = m() as b_2
        val functionKind = description.V0()
        return if (functionKind == f_2.a_2.f) {
            listOf(e_2.E.a(m() as b_2, false))
        } else if (functionKind == f_2.d_2.f) {
            listOf(e_2.E.a(m() as b_2, true))
        } else emptyList()
    }
}
