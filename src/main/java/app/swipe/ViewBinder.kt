/*
 * Keeps a holder's root view along with an empty SparseArray of views.
 */
package app.swipe

import android.util.SparseArray
import android.view.View

class ViewBinder(val rootView: View) {

    private val views = SparseArray<View>()
}
