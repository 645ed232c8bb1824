/*
 * Turns the device's SDK_INT into named yes/no checks, each comparing against a platform version
 * code on every call, plus four checks that return fixed values. A second group exposes some of
 * these checks as properties with explicit JVM getter names.
 */
package app.device

import app.base.ComponentBase
import android.os.Build

object AndroidVersion : ComponentBase() {

    val sdkInt get() = Build.VERSION.SDK_INT

    // Compatibility checks
    fun isCompatible() = true

    fun isEnabledByDefault() = true

    fun isDisabled() = false

    fun isPermissive() = true

    /**
     * The below checks use < and the at-least checks use >=, so on API 24 isBelowNougat is false
     * and isAtLeastNougat is true.
     */
    fun isBelowNougat() = sdkInt < Build.VERSION_CODES.N

    fun isBelowOreo() = sdkInt < Build.VERSION_CODES.O

    fun isAtLeastMarshmallow() = sdkInt >= Build.VERSION_CODES.M

    fun isAtLeastNougat() = sdkInt >= Build.VERSION_CODES.N

    fun isAtLeastOreo() = sdkInt >= Build.VERSION_CODES.O

    fun isAtLeastAndroid10() = sdkInt >= Build.VERSION_CODES.Q

    fun isAtLeastAndroid11() = sdkInt >= Build.VERSION_CODES.R

    fun isAtLeastAndroid12() = sdkInt >= Build.VERSION_CODES.S

    fun isAtLeastAndroid13() = sdkInt >= Build.VERSION_CODES.TIRAMISU

    fun isAtLeastAndroid14() = sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /** RTL layout direction exists from API 17. */
    fun supportsLayoutDirection() = sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1

    //region The same checks as properties, the form most callers read them in
    val instance: AndroidVersion
        get() = this

    /**
     * Without the rename, this property's getter would compile to isBelowNougat(), which clashes
     * with the function of the same JVM signature.
     */
    @get:JvmName("belowNougat")
    val isBelowNougat get() = isBelowNougat()

    @get:JvmName("belowOreo")
    val isBelowOreo get() = isBelowOreo()

    @get:JvmName("atLeastOreo")
    val isAtLeastOreo get() = isAtLeastOreo()

    @get:JvmName("atLeastAndroid10")
    val isAtLeastAndroid10 get() = isAtLeastAndroid10()

    @get:JvmName("atLeastAndroid12")
    val isAtLeastAndroid12 get() = isAtLeastAndroid12()

    @get:JvmName("atLeastAndroid13")
    val isAtLeastAndroid13 get() = isAtLeastAndroid13()

    @get:JvmName("disabled")
    val isDisabled get() = isDisabled()
    //endregion
}
