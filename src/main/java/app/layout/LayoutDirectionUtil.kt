/*
 * Thin ViewCompat wrappers for a view's layout direction and for whether it has been laid out.
 */
package app.layout

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Layout direction and layout state of views, on every API level.
 */
object LayoutDirectionUtil {
    fun getLayoutDirection(view: View): Int = ViewCompat.getLayoutDirection(view)

    fun isLaidOut(view: View): Boolean = ViewCompat.isLaidOut(view)
}
