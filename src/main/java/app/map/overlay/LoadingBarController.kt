/*
 * Shows and hides a progress bar by animating its X and Y scale between 0 and 1; its visibility
 * flag is never changed. Every path ends in animateVisibility, which records the target state in
 * `visible` and starts the bar's property animator. The public show and hide do nothing when the
 * bar is already in the requested state. The constructor collapses the bar instantly.
 */
package app.map.overlay

import android.widget.ProgressBar

class LoadingBarController(
    private val progressBar: ProgressBar
) {

    private val animationDuration: Long = 150

    private var visible: Boolean = false

    init {
        // Zero-duration hide, so the scale and the `visible` flag agree before any caller acts.
        hideImmediately(false)
    }

    private fun hideImmediately(notify: Boolean) {
        hideAnimated(0L, false, notify)
    }
    private fun hideAnimated(
        startDelay: Long,
        animate: Boolean,
        notify: Boolean,
        onAfter: (() -> Unit)? = null
    ) {
        animateVisibility(false, startDelay, animate, notify, onAfter)
    }

    private fun showAnimated(
        startDelay: Long,
        animate: Boolean,
        notify: Boolean,
        onAfter: (() -> Unit)? = null
    ) {
        animateVisibility(true, startDelay, animate, notify, onAfter)
    }

    private fun animateVisibility(
        visible: Boolean,
        startDelay: Long,
        animate: Boolean,
        notify: Boolean,
        onAfter: (() -> Unit)?
    ) {
        // The flag is set before the animation runs, so a show right after a hide is accepted
        // while the hide is still animating.
        this.visible = visible
        progressBar.animate().apply {
            val value = if (visible) 1f else 0f
            duration = if (animate) animationDuration else 0L
            this.startDelay = startDelay
            scaleX(value)
            scaleY(value)
            withEndAction(if (onAfter != null) Runnable { onAfter.invoke() } else null)
            start()
        }
    }

    fun hide(onAfter: (() -> Unit)?) {
        // An early return also skips onAfter, so callers can't rely on it running.
        if (!visible) return

        hideAnimated(0L, true, true, onAfter)
    }

    fun show(onAfter: (() -> Unit)?) {
        if (visible) return

        showAnimated(0L, true, true, onAfter)
    }
}
