package app.fragment

import androidx.annotation.ColorRes
import androidx.viewbinding.ViewBinding
import display.ColorValueHolder
import display.DisplaySettings
import app.navbar.ColorTarget
import app.navbar.NavigationBarStyler
import presenter.ThemedPresenter

/**
 * Fragment whose color reads and writes go to the presenter's display controller and navigation
 * settings.
 */
abstract class ContentFragment<A : ThemedPresenter<*>, V : ViewBinding> : BaseFragment<A, V>(), ColorValueHolder, ColorTarget {

    /**
     * Replaces the helper's color value with the one held by the display controller.
     */
    override val colorValue: Int
        get() = getColorController().getColorValue()

    open fun getDisplaySettings(): NavigationBarStyler =
        presenter.navigationDisplaySettings

    open fun getDisplayMode(): Int =
        getDisplaySettings().getDisplayMode()

    override fun setColor(@ColorRes color: Int) =
        getDisplaySettings().setColor(color)

    open fun getColorController(): DisplaySettings =
        presenter.displayController

    override fun setColorValue(color: Int) =
        getColorController().setColorValue(color)
}
