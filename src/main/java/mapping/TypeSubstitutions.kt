@file:JvmName("TypeSubstitutions")

package mapping

import Db.z0_2
import Ib.d_2
import Na.e_2

/**
 * Creates a substitution that maps the type parameters of [from] to the default types of the
 * type parameters of [to]
 */
fun substitutionBetweenTypeParameters(from: e_2, to: e_2): z0_2 {
    // Parameters are paired by position below, so both lists must have the same length. Kotlin's
    // assert is only checked when JVM assertions are enabled.
    assert(from.w().size == to.w().size)
    val givenParameters = from.w().map { t -> t.m() }
    val ourParameters = to.w().map { t -> d_2.d(t.u())
    }
    // zip pairs the parameters by index. If two given parameters are equal, toMap keeps the last
    // pairing.
    val substitutionContext = givenParameters.zip(ourParameters).toMap()
    return z0_2.e(substitutionContext)
}
