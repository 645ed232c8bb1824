// Stand-in for the glazy library's GlazyImageView (not served by a registry): an image view that
// draws a card page as the library's does: the image in the top part of the view, cut off at its
// lower edge by a slanted line, and under it the title, subtitle and description texts.
package com.kannan.glazy.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class GlazyImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The shape of the image's lower edge: [LINE_POSITIVE] rises from left to right. */
    enum class ImageCutType { LINE_POSITIVE }

    var titleText: String = ""
    var subTitleText: String = ""
    var descText: String = ""
    var titleTextColor: Int = 0
    var subTitleTextColor: Int = 0
    var descTextColor: Int = 0
    var lineColor: Int = 0
    var cutType: ImageCutType = ImageCutType.LINE_POSITIVE
    var cutCount: Int = 1

    /** The height of the slant, in pixels. */
    var cutHeight: Int = 0

    /** The share of the view's height the image takes, in percent. */
    var imageHeightPercent: Int = 100

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    init {
        scaleType = ScaleType.FIT_XY
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val imageBottom = height * imageHeightPercent / 100f
        canvas.save()
        canvas.clipRect(0f, 0f, width.toFloat(), imageBottom)
        canvas.scale(1f, imageHeightPercent / 100f)
        super.onDraw(canvas)
        canvas.restore()

        // The cut: cutCount slanted segments along the image's lower edge
        linePaint.color = lineColor
        val segment = width / cutCount.coerceAtLeast(1).toFloat()
        for (i in 0 until cutCount.coerceAtLeast(1)) {
            canvas.drawLine(i * segment, imageBottom, (i + 1) * segment, imageBottom - cutHeight, linePaint)
        }

        var top = imageBottom + cutHeight
        for ((text, color, size) in listOf(Triple(titleText, titleTextColor, 28f), Triple(subTitleText, subTitleTextColor, 18f), Triple(descText, descTextColor, 16f))) {
            textPaint.color = color
            textPaint.textSize = size * resources.displayMetrics.scaledDensity
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, width.coerceAtLeast(1))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build()
            canvas.save()
            canvas.translate(0f, top)
            layout.draw(canvas)
            canvas.restore()
            top += layout.height + size
        }
    }
}
