package app.maps

import android.view.Menu
import androidx.core.view.iterator

/**
 * Reads the state of a menu's items.
 */
object MenuHelper {

    /** How many items of the menu are checked. */
    fun getCheckedItemCount(menu: Menu): Int = menu.iterator().asSequence().count { it.isChecked }
}
