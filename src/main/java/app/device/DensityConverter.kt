/*
 * Converts dp values to pixels with TypedValue.applyDimension and caches each result by its float
 * dp value in a map guarded by the object's monitor. The Int variants truncate the cached float.
 * The view and rect helpers go through the same cached path.
 */
package app.device

import app.base.ComponentBase
import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.collection.ArrayMap
import app.context.AppContext

object DensityConverter : ComponentBase() {

    private val mDisplayMetrics by lazy { AppContext.contextWrapper.getResources().getDisplayMetrics() }

    private val pxCache by lazy { ArrayMap<Float, Float>() }

    // Never read
    private val spareCache by lazy { ArrayMap<Float, Float>() }

    /**
     * A null context falls back to the application context's display metrics, which are read once
     * on first use.
     */
    private fun getDisplayMetrics(context: Context?) = context?.resources?.displayMetrics ?: mDisplayMetrics

    private fun calculatePxValue(dp: Float, context: Context?): Float {
        if (dp != 0f) {
            val metrics = getDisplayMetrics(context)
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
        }
        return 0f
    }

    fun dpToPxInt(dp: Number) = dpToPxInt(dp, null)

    fun dpToPxInt(dp: Number, context: Context?) = dpToPxFloat(dp, context).toInt()

    /**
     * The view's own context is used only in edit mode; otherwise the application metrics apply.
     */
    fun dpToPxInt(dp: Number, view: View)
        = dpToPxInt(dp, if (view.isInEditMode) view.context else null)

    fun dpToPxFloat(dp: Number) = dpToPxFloat(dp, null)

    @Synchronized
    fun dpToPxFloat(dp: Number, context: Context?): Float {
        val newValue = dp.toFloat()

        // The first value computed for a dp is cached and returned for later calls, whatever
        // context they pass. For example, 1.5 dp at density 1.5 gives 2.25f, which the Int form
        // truncates to 2.
        var result = pxCache.getOrDefault(newValue, null)

        if (result == null) {
            result = calculatePxValue(newValue, context)
            pxCache.put(newValue, result)
        }

        return result
    }

    //region The forms the views call
    fun dpToPx(dp: Number) = dpToPxInt(dp)

    fun dpToPxIntForView(dp: Number, view: View) = dpToPxInt(dp, view)

    fun dpToPxIntWith(dp: Number, context: Context?) = dpToPxInt(dp, context)

    fun dpToPxMapRect(start: Int, top: Int, end: Int, bottom: Int, result: (Int, Int, Int, Int) -> Unit) =
        convertRect(start, top, end, bottom, result)
    //endregion

    fun convertRect(start: Int, top: Int, end: Int, bottom: Int, result: (Int, Int, Int, Int) -> Unit) {
        result(dpToPxInt(start), dpToPxInt(top), dpToPxInt(end), dpToPxInt(bottom))
    }
}
