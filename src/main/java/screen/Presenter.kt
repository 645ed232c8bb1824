/*
 * Describes a lifecycle-aware screen by its color value, its model object and its optional content
 * view.
 */
package screen

import android.view.View
import androidx.lifecycle.LifecycleOwner

/**
 * A fragment screen as its host sees it: its color, the activity it presents in (its model) and
 * its content view, which is null while it has none.
 */
interface Presenter : LifecycleOwner {

    val colorValue: Int

    fun getModel(): Any

    val contentView: View?
}
