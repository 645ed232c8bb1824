package viewutil

import android.view.View

/**
 * Layout state checks on views.
 */
object LayoutDirectionUtil {

    /** True once [view] has been through at least one layout since it was last attached. */
    fun isLaidOut(view: View): Boolean = view.isLaidOut
}
