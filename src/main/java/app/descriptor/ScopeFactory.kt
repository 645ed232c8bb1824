/*
 * Extension functions on e_2 that obtain a k_2 scope by forwarding the receiver and their
 * arguments to z_2.a.
 */
package app.descriptor

import Db.H0_2
import Eb.g_2
import Na.e_2
import Qa.z_2
import app.scope.k_2

fun e_2.createSubstitutedScope(typeSubstitution: H0_2, kotlinTypeRefiner: g_2): k_2 {
    return z_2.a.a(this, typeSubstitution, kotlinTypeRefiner)
}

fun e_2.createScope(kotlinTypeRefiner: g_2): k_2 {
    return z_2.a.b(this, kotlinTypeRefiner)
}
