/*
 * Vibrates the device for a given number of milliseconds, fetching the Vibrator service on every
 * call. On Oreo and later it uses a one-shot effect at default amplitude, and on older versions
 * the plain duration call. The named helpers just pass fixed durations.
 */
package app.device2

import android.annotation.SuppressLint
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import app.context.AppContext
import app.device.AndroidVersion
import app.base.ComponentBase

object Vibration : ComponentBase() {

    private val DURATION_TICK_MS = 40
    private val DURATION_LONG_MS = 100
    private val DURATION_MEDIUM_MS = 180
    private val DURATION_SHORT_MS = 260
    private val DURATION_EXTRA_SHORT_MS = 400

    @SuppressLint("MissingPermission")
    fun vibrate(muscle: Int): Boolean {
        val vibrator = AppContext.contextWrapper.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        return if (vibrator?.hasVibrator() == true) {
            if (AndroidVersion.isAtLeastOreo) {
                vibrator.vibrate(VibrationEffect.createOneShot(muscle.toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("deprecation") vibrator.vibrate(muscle.toLong())
            }
            true
        } else {
            false
        }
    }

    /** The medium buzz, for a plain confirmation. */
    fun vibrate() = vibrateMedium()

    /**
     * This buzzes for 260 ms, the longest duration any helper here passes.
     */
    fun vibrateLong() = vibrate(DURATION_SHORT_MS)

    fun vibrateMedium() = vibrate(DURATION_MEDIUM_MS)

    fun vibrateShort() = vibrate(DURATION_LONG_MS)

    fun vibrateTick() = vibrate(DURATION_TICK_MS)

}
