/*
 * Drawing and styling calls shared by every arc bar, without progress control.
 */
package app.ui.arcbar

import android.graphics.Canvas

interface ArcBarCanvas {
    fun setRoundedCorner(value: Boolean)
    fun setArcBarWidth(value: Float)
    fun setDashEnabled(value: Boolean)
    fun draw(canvas: Canvas?)
    fun onSizeChanged(height: Int, width: Int)
}
