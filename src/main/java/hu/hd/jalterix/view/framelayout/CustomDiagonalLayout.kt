/*
 * Diagonal layout that sets its own elevation to 6 passed through DensityConverter.dpToPxInt; in
 * the layout editor the converter is also handed the view's context.
 */
package hu.hd.jalterix.view.framelayout

import app.device.DensityConverter
import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import diagonal.DiagonalBaseLayout

class CustomDiagonalLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DiagonalBaseLayout(context, attrs, defStyleAttr) {

    init {
        val offset = if (isInEditMode) {
            DensityConverter.dpToPxInt(6, context)
        } else {
            DensityConverter.dpToPxInt(6)
        }
        ViewCompat.setElevation(this, offset.toFloat())
    }
}
