/*
 * Turns a row's position into margin pixels: 10dp at both sides, 10dp between rows when spaced,
 * and 10dp under the last row.
 */
package app.margins

import app.device.DensityConverter
import app.items.AbstractItem
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * Margins of a list row, as left, top, right and bottom pixels.
 */
object MarginCalculator {

    /**
     * Every row keeps a 10dp margin at both sides. With [spaced], a row that is not the first one
     * is set 10dp apart from the row above it; the last row gets 10dp below it.
     */
    fun calculate(
        adapter: FlexibleAdapter<*>,
        holder: RecyclerView.ViewHolder,
        position: Int,
        spaced: Boolean = true
    ): IntArray {
        val side = DensityConverter.dpToPxInt(10)
        // With spaced on a three-row list, rows 1 and 2 get a 10dp top and row 0 gets none; only
        // row 2 gets a bottom margin.
        val top = if (spaced && !AbstractItem.isFirstPosition(position)) DensityConverter.dpToPxInt(10) else 0
        val bottom = if (AbstractItem.isLastPosition(adapter, position)) DensityConverter.dpToPxInt(10) else 0
        return intArrayOf(side, top, side, bottom)
    }
}
