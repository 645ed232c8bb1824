/*
 * Adds colour access to the base fragment. The background colour is read and written on the host's
 * status-bar object, while setColor and the bar size go to the host's navigation-bar styler. Each
 * call looks these objects up again through presenter, so nothing is cached here.
 */
package app.fragment

import androidx.annotation.ColorRes
import androidx.viewbinding.ViewBinding
import display.ColorValueHolder
import app.statusbar.StatusBarImpl as DisplaySettings
import app.navbar.ColorTarget
import app.navbar.NavigationBarStyler
import app.ui.base3.BottomSheetStateHolder as ThemedPresenter

abstract class ContentFragment<A : ThemedPresenter<*>, V : ViewBinding> : BaseFragment<A, V>(), ColorValueHolder, ColorTarget {

    override val colorValue: Int
        get() = getColorController().backgroundColor

    open fun getDisplaySettings(): NavigationBarStyler =
        presenter.navigationBar

    open fun getDisplayMode(): Int =
        getDisplaySettings().getBarSize()

    override fun setColor(@ColorRes color: Int) =
        getDisplaySettings().setColor(color)

    open fun getColorController(): DisplaySettings =
        presenter.getStatusBarImpl()

    override fun setColorValue(color: Int) {
        getColorController().backgroundColor = color
    }
}
