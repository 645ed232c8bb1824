/*
 * Wraps an existing ModuleConfig so that reads and writes of value go straight through to it.
 * snapshot copies the current value and one newly created animator into a separate object, which
 * later changes to the wrapped config do not reach.
 */
package app.adapter.module2

import android.animation.Animator

public class ConfigOverlay(private val defaultConfig: ModuleConfig) : ModuleConfig {

     override var value: Int?
         get() = defaultConfig.value
         set(newValue) {
             defaultConfig.value = newValue
         }

    override fun createAnimator(): Animator? {
        return defaultConfig.createAnimator()
    }

    // Returns a detached copy of the current values
    fun snapshot(): ModuleConfig {
        return object : ModuleConfig {
            override var value: Int? = this@ConfigOverlay.value
            /**
             * createAnimator is called once here, so every later createAnimator call on the
             * snapshot returns this same stored reference.
             */
            private val animator: Animator? = this@ConfigOverlay.createAnimator()

            override fun createAnimator(): Animator? {
                return animator
            }
        }
    }
}
