/*
 * Adds status bar and navigation bar styling on top of HostActivity. Both stylers are created in
 * setupSystemBars, which runs after every setContentView. The onStatusBarSetup and
 * onNavigationBarSetup hooks then apply the colors that the host supplies. The members here that
 * read the lateinit styler fields throw UninitializedPropertyAccessException if they are used
 * before a content view is set. Configuration, multi-window and picture-in-picture changes are
 * passed on to the navigation bar styler.
 */
package app.ui.base3

import android.content.res.Configuration
import android.view.View
import app.navbar.ColorTarget
import app.navbar.NavigationBarStyler
import app.navbar.TransitionHelper
import androidx.viewbinding.ViewBinding
import app.statusbar.StatusBar
import app.statusbar.StatusBarImpl

public abstract class BottomSheetStateHolder<V : ViewBinding>() : HostActivity<V>() ,StatusBar,
    ColorTarget {

    private lateinit var statusBarImpl: StatusBarImpl

    open val isStatusBarLight: Boolean
        get() = statusBarImpl.isLight

    override val contentColor: Int
        get() = statusBarImpl.contentColor
    private lateinit var navigationBarImpl: NavigationBarStyler
    open val navigationBar: NavigationBarStyler
        get() = navigationBarImpl


    open fun getStatusBarImpl(): StatusBarImpl = statusBarImpl

    open val isNavigationBarLight: Boolean
    get() = navigationBarImpl.shouldShow()

    protected open fun onNavigationBarSetup(navigationBar: ColorTarget) {
        setNavigationBarColor(navigationBarColor)
    }

    protected open fun setupSystemBars() {
        // Each call builds fresh stylers, so a second setContentView replaces the earlier ones.
        // Both fields are assigned before either hook runs, because the hooks reach them through
        // setStatusBarColor and setNavigationBarColor.
        statusBarImpl = StatusBarImpl.create(this)

        navigationBarImpl= NavigationBarStyler.create(this)
        onStatusBarSetup(statusBarImpl)

        onNavigationBarSetup(navigationBarImpl)
    }

    protected open fun onStatusBarSetup(statusbar: StatusBar) {
        setStatusBarColor(statusBarColor)
    }

    open fun setNavigationBarAlpha(alpha:Float){
        navigationBarImpl.setAlpha(alpha)
    }
    open fun setNavigationBarColor(color: Int) {
        navigationBarImpl.setColor(color)
    }

    /**
     * As a ColorTarget, setColor colors the navigation bar, the same as setNavigationBarColor.
     */
    override fun setColor(color: Int) {
        navigationBarImpl.setColor(color)
    }

    open fun setStatusBarColor(color: Int) {
        statusBarImpl.setColor(color)
    }

    override fun setStatusBarColorOverride(color: Int) {
        statusBarImpl.setStatusBarColorOverride(color)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        navigationBarImpl.onConfigurationChanged(newConfig)
    }

    open val navigationBarHeight: Int
        get() = navigationBarImpl.getBarSize()

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        // Visibility is recomputed from the current fullscreen state on each change, not taken
        // from the flag passed in.
        navigationBarImpl.setVisible(!TransitionHelper.isFullscreen(this))
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        navigationBarImpl.setVisible(!TransitionHelper.isFullscreen(this))
    }

    public override fun setContentView(view: View?) {
        // super runs first, so the content view is in place before the system bars are set up.
        super.setContentView(view)
        setupSystemBars()
    }

    public override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupSystemBars()
    }

}
