/*
 * Default ModuleConfig: value is settable and starts null, and createAnimator returns the unset
 * animator, null.
 */
package app.adapter.module2

import android.animation.Animator

internal class MutableModuleConfig : ModuleConfig {
    override var value: Int? = null
    private var animator: Animator? = null

    override fun createAnimator(): Animator? {
        return animator
    }
}
