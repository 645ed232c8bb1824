// Stand-in for the animated-text library's evaporate effect built into the app (not served by a
// registry): on a text change the old text rises and fades out while the new text fades in.
package evaporate

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.util.AttributeSet
import animtext.AnimatedTextView
import animtext.TextAnimationListener

class EvaporateTextEffect {

    private lateinit var view: AnimatedTextView
    private var listener: TextAnimationListener? = null
    private var oldText: CharSequence = ""
    private var progress = 1f
    private var animator: ValueAnimator? = null

    fun initialize(view: AnimatedTextView, attrs: AttributeSet?, defStyleAttr: Int) {
        this.view = view
    }

    fun setAnimationListener(listener: TextAnimationListener?) {
        this.listener = listener
    }

    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
        view.invalidate()
    }

    /** Shows [text], animating from the text shown now. */
    fun animate(text: CharSequence?) {
        oldText = view.text ?: ""
        view.text = text
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            addUpdateListener { setProgress(it.animatedValue as Float) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    listener?.onAnimationEnd(view)
                }
            })
            start()
        }
    }

    fun draw(canvas: Canvas) {
        val paint = view.paint
        paint.color = view.currentTextColor
        val baseline = view.baseline.toFloat()
        val x = view.compoundPaddingLeft.toFloat()
        val alpha = paint.alpha
        if (progress < 1f && oldText.isNotEmpty()) {
            paint.alpha = (255 * (1f - progress)).toInt()
            canvas.drawText(oldText, 0, oldText.length, x, baseline - progress * view.textSize, paint)
        }
        val text = view.text ?: ""
        paint.alpha = (255 * progress).toInt()
        canvas.drawText(text, 0, text.length, x, baseline, paint)
        paint.alpha = alpha
    }

    private companion object {
        const val DURATION = 400L
    }
}
