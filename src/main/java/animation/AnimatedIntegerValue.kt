/*
 * Contract for a nullable integer value that can supply an optional Animator.
 */
package animation

import android.animation.Animator

interface AnimatedIntegerValue {
	var value: Int?
	fun createAnimator(): Animator?
}
