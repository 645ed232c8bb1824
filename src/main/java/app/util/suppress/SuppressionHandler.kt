/*
 * Attaches one throwable as suppressed on another. Throwable.addSuppressed is used when the
 * runtime allows it, and the base class's fallback otherwise. The API level is looked up
 * reflectively once, when BuildVersion is first used. Off Android it is null, and null counts as
 * new enough.
 */
package app.util.suppress

import app.util.base.SuppressionBase

open class SuppressionHandler : SuppressionBase() {
    override fun addSuppressed(cause: Throwable, throwable: Throwable) {
        // addSuppressed exists on Android from API 19, so for example level 18 takes the
        // base-class path.
        if (isApiAtLeast(19)) {
            cause.addSuppressed(throwable)
        } else {
            super.addSuppressed(cause, throwable)
        }
    }

    private fun isApiAtLeast(apiLevel: Int): Boolean {
        return BuildVersion.SDK_INT == null || BuildVersion.SDK_INT >= apiLevel
    }

    private object BuildVersion {
        val SDK_INT: Int? = getSelfApiIfAndroid()

        // Return the API level of this VM if it's running some version of Android; otherwise return
        // null.
        private fun getSelfApiIfAndroid(): Int? {
            // Looks up android.os.Build.VERSION.SDK_INT reflectively.
            return try {
                val buildClass = Class.forName("android.os.Build\$VERSION")
                val sdkIntField = buildClass.getField("SDK_INT")
                // SDK_INT is a static field, so it is read with a null receiver.
                val sdkInt = sdkIntField[null]
                if (sdkInt is Int) {
                    val intSdkInt = sdkInt
                    // A zero or negative reading is treated as unknown, the same as not running on
                    // Android.
                    if (intSdkInt > 0) intSdkInt else null
                } else {
                    null
                }
            } catch (e: Throwable) {
                // Any Throwable, such as the class being absent off Android, gives null.
                null
            }
        }
    }
}
