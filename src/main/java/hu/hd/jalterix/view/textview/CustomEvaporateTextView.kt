/*
 * Draws its text either normally or through an evaporate effect, chosen by a styleable flag that
 * defaults to on. With the effect on, drawing, progress and listener calls go to the effect, and
 * the view is limited to one ellipsized line. With it off, those calls are ignored and drawing is
 * left to the parent view. Text changes are always posted as runnables that hold the view weakly
 * and are dropped if the view is not laid out when they run.
 */
package hu.hd.jalterix.view.textview

import app.layout.LayoutDirectionUtil
import android.content.Context
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import app.ui.StyleableAttrs
import animtext.TextAnimationListener
import animtext.AnimatedTextView
import evaporate.EvaporateTextEffect
import java.lang.ref.WeakReference

class CustomEvaporateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedTextView(context, attrs, defStyleAttr) {

    private var useEvaporate: Boolean = true
    /**
     * Only initialized when useEvaporate is true, so every access first checks that flag.
     */
    private lateinit var evaporateText: EvaporateTextEffect

    init {
        val array = context.obtainStyledAttributes(attrs, StyleableAttrs.customEvaporateTextView, 0, 0)
        // Reads index 0 of the styled attribute array; a missing attribute leaves the effect on.
        useEvaporate = array.getBoolean(0, true)
        array.recycle()

        if (useEvaporate)
        {
            this.evaporateText = EvaporateTextEffect()
            this.evaporateText.initialize(this, attrs, defStyleAttr)
            this.maxLines = 1
            this.ellipsize = TextUtils.TruncateAt.END
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (!useEvaporate) {
            super.onDraw(canvas)
        } else {
            this.evaporateText.draw(canvas)
        }
    }

    fun setTextResource(resourceId: Int) {
        animateText(resources.getString(resourceId))
    }

    override fun setAnimationListener(listener: TextAnimationListener?) {
        if (!useEvaporate) return

        this.evaporateText.setAnimationListener(listener)
    }

    override fun setProgress(progress: Float) {
        if (!useEvaporate) return

        this.evaporateText.setProgress(progress)
    }
    fun setTextResourceDelayed(resourceId: Int, millis: Int) {
        animateTextDelayed(resources.getString(resourceId), millis)
    }

    fun animateText(text: CharSequence?) {
        // Even a zero delay still posts, so the text changes on a later message-loop pass rather
        // than during this call.
        animateTextDelayed(text, 0)
    }

    fun animateTextDelayed(text: CharSequence?, millis: Int) {
        postDelayed(DelayedTextSetter(this, text), millis.toLong())
    }

    /**
     * The weak reference keeps a pending update from holding a detached view in memory.
     */
    private class DelayedTextSetter(textView: CustomEvaporateTextView, private val text: CharSequence?) : Runnable {
        private val textViewRef = WeakReference(textView)

        override fun run() {
            textViewRef.get()?.let {
                // Updates that run before layout are discarded, not retried.
                if (!LayoutDirectionUtil.isLaidOut(it)) return;
                if (it.useEvaporate) {
                    it.evaporateText.animate(text)
                } else {
                    it.text = text
                }
            }
        }
    }
}
