/*
 * Draws a gradient progress arc on a canvas. Sizes given in dp are turned into pixels first. After
 * that, a stroke paint with a sweep gradient, optional dashes and a cap style is rebuilt whenever
 * a style or size input changes. The host must call onSizeChanged or setArcBarWidth before
 * anything is drawn, because the arc bounds only exist after one of them runs. It must also redraw
 * itself after setProgress, because this class only stores the new angle.
 */
package app.ui.arcbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient

internal class ArcBarRenderer(
    private var color: Int,
    isDashEnable: Boolean,
    isRoundedCorner: Boolean,
    max: Float,
    dashWidth: Float,
    arcBarWidth: Float,
    dashSpace: Float,
    private val blurMargin: Int,
    private val context: Context,
    startColor: Int,
    endColor: Int
) : ArcBarControl {
    private var isRoundedCorner = false
    private var isDashEnabled = false
    private var dashEnabledInit = false
    private var maxValue: Float = 0f
    private var dashWidth: Float = 0f
    private var arcBarWidth: Float = 0f
    private var dashSpace: Float = 0f
    private var viewWidth = 0
    private var viewHeight = 0
    private var sweepAngle = 0f
    /**
     * Android measures angles clockwise from three o'clock, so the arc starts at the lower left
     * and reaches 272 degrees when progress equals max.
     */
    private val startAngle = 135f
    private val sweepRange = 272f
    private var strokeWidth = 0
    private var dashLength = 0
    private var dashGap = 0
    /**
     * Null until onSizeChanged or setArcBarWidth runs; draw skips drawing while it is null.
     */
    private var arcBounds: RectF? = null
    private var arcPaint: Paint? = null
    private var startColor: Int = 0
    private var endColor: Int = 0

    init {
        this.isDashEnabled = isDashEnable
        this.isRoundedCorner = isRoundedCorner
        this.maxValue = max
        this.dashWidth = dashWidth
        this.arcBarWidth = arcBarWidth
        this.dashSpace = dashSpace
        this.dashEnabledInit = isDashEnable
        this.startColor = startColor
        this.endColor = endColor
        // Pixel sizes must exist before the paint is built, because the paint reads strokeWidth
        // and the dash lengths; the gradient made here is centred at 0 because the view size is
        // still 0.
        computeDimensions()
        setupPaint()
    }

    private fun setupPaint() {
        updatePaint()
    }

    private fun updateBounds() {
        // Half the stroke lies outside the path, so the rect is inset by half the stroke plus the
        // blur margin: with a 10 px stroke, a margin of 4 and a 200 by 200 view, it runs from 9 to
        // 191.
        val padding = (strokeWidth / 2) + blurMargin
        arcBounds =
            RectF(
                padding.toFloat(),
                padding.toFloat(),
                (viewWidth - padding).toFloat(),
                (viewHeight - padding).toFloat()
            )
    }

    private fun updatePaint() {
        // A fresh Paint is made on each call, so a dash effect from an earlier dashed style does
        // not survive turning dashes off.
        arcPaint = Paint()
        val paint = arcPaint!!
        paint.setAntiAlias(true)
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth.toFloat()
        paint.shader = createGradient()
        paint.style = Paint.Style.STROKE
        // The cap choice applies only without dashes; a dashed paint keeps Paint's default cap.
        if (!this.isDashEnabled) {
            if (this.isRoundedCorner) {
                paint.strokeCap = Paint.Cap.ROUND
                return
            } else {
                paint.strokeCap = Paint.Cap.BUTT
                return
            }
        }
        // Dash and gap lengths are in pixels, for example 8 px on and 5 px off, starting at phase
        // 0.
        paint.pathEffect = DashPathEffect(
            floatArrayOf(
                dashLength.toFloat(),
                dashGap.toFloat()
            ), 0f
        )
    }

    private fun computeDimensions() {
        // Each dp value is rounded to whole pixels: for example, 3 dp at density 2.5 gives 7.5 +
        // 0.5 = 8 px after truncation.
        this.dashLength = DensityUtils.dpToPx(this.dashWidth, this.context)
        this.strokeWidth = DensityUtils.dpToPx(this.arcBarWidth, this.context)
        this.dashGap = DensityUtils.dpToPx(this.dashSpace, this.context)
    }

    override fun setRoundedCorner(value: Boolean) {
        this.isRoundedCorner = value
        updatePaint()
    }

    override fun setArcBarWidth(value: Float) {
        this.arcBarWidth = value
        // The bounds depend on the stroke width, so it has to be recomputed first
        computeDimensions()
        updateBounds()
        updatePaint()
    }

    /**
     * Only the paint is rebuilt here; the bounds stay as they were.
     */
    override fun setDashEnabled(value: Boolean) {
        this.isDashEnabled = value
        updatePaint()
    }

    override fun draw(canvas: Canvas?) {
        if (this.arcBounds != null && arcPaint != null) {
            canvas?.drawArc(this.arcBounds!!, startAngle, sweepAngle, false, arcPaint!!)
        }
    }

    /**
     * Scales the value into the 272 degree range: with max 100, a value of 50 gives 136 degrees.
     * The angle is not clamped to that range, and nothing is redrawn here.
     */
    override fun setProgress(value: Int) {
        sweepAngle = (sweepRange * value) / maxValue
    }

    /**
     * The bounds are updated and the paint is rebuilt so the gradient centre follows the new size.
     */
    override fun onSizeChanged(height: Int, width: Int) {
        viewWidth = width
        viewHeight = height
        updateBounds()
        updatePaint()
    }

    private fun createGradient(): SweepGradient {
        return SweepGradient(viewWidth * 0.5f, viewWidth * 0.5f, intArrayOf(startColor, endColor), null)
    }
}
