@file:JvmName("TypeSubstitutions")

package mapping

import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

/**
 * Creates a substitution that maps the type parameters of [from] to the default types of the
 * type parameters of [to]
 */
fun substitutionBetweenTypeParameters(from: ClassDescriptor, to: ClassDescriptor): TypeConstructorSubstitution {
    // Parameters are paired by position below, so both lists must have the same length. Kotlin's
    // assert is only checked when JVM assertions are enabled.
    assert(from.declaredTypeParameters.size == to.declaredTypeParameters.size)
    val givenParameters = from.declaredTypeParameters.map { t -> t.typeConstructor }
    val ourParameters = to.declaredTypeParameters.map { t -> TypeUtilsKt.asTypeProjection(t.defaultType)
    }
    // zip pairs the parameters by index. If two given parameters are equal, toMap keeps the last
    // pairing.
    val substitutionContext = givenParameters.zip(ourParameters).toMap()
    return TypeConstructorSubstitution.createByConstructorsMap(substitutionContext)
}
