/*
 * Service states, each with the colour resource it is drawn with; getColor returns the resource
 * id, not a resolved colour.
 */
package app.model.route

import androidx.annotation.ColorRes
import hu.hd.jalterix.R

enum class ServiceStatus(@ColorRes private val color: Int) {
    WAIT_TO_START(R.color.flipColor),
    ACTIVE(R.color.material_green_500),
    NO_SERVICE(R.color.material_red_500),
    NO_DATA(R.color.material_amber_900);

    fun getColor() = color
}
