package app.ui.base

import app.ui.base2.BaseActivity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.MaterialToolbar
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.CollapsingToolbarLayout
import hu.hd.jalterix.R
import hu.hd.jalterix.view.appbar.CustomAppBarLayout
import hu.hd.jalterix.view.refreshlayout.BaseSwipeRefreshLayout
import app.screen.BaseAppBarScreen
import androidx.core.view.OneShotPreDrawListener
import kotlin.reflect.KClass

abstract class BaseAppBarFragment<V : ViewBinding> : BaseActivity<V>() {

    private var appBarHeight = 0

    private val coordinatorLayout by lazy { findViewById<CoordinatorLayout>(R.id.coordinatorLayout) }
    protected val appBarLayout by lazy { findViewById<CustomAppBarLayout>(R.id.appBarLayout) }
    protected val collapsingToolbarLayout by lazy { findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar) }
    protected val swipeRefreshLayout by lazy { findViewById<BaseSwipeRefreshLayout>(R.id.swipeRefreshLayout) }


    override fun updateColors(): Boolean {
        // White is used when the base class reports a colour update, otherwise the dark primary
        // colour; the result is always true.
        if (super.updateColors()) {
            setThemeColor(resources.getColor(R.color.white))
        } else {
            setThemeColor(resources.getColor(R.color.theme_dark_primary))
        }
        return true
    }

    /**
     * The colour (ARGB) of the collapsing toolbar's title, expanded and collapsed. Looked up on each
     * call (not through the lazy field), since a screen may call it before its content view is set.
     */
    protected fun setThemeColor(color: Int) {
        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout?>(R.id.collapsingToolbar)
        collapsingToolbarLayout?.setCollapsedTitleTextColor(color)
        collapsingToolbarLayout?.setExpandedTitleColor(color)
    }

    /** The primary colour (ARGB) of the current theme, which a screen may change with setTheme. */
    val themeColor: Int
        get() = getAttributeColor(androidx.appcompat.R.attr.colorPrimary)

    /** Colours the app bar and the collapsing toolbar's scrim with a colour resource. */
    fun setPrimaryColor(colorRes: Int) {
        val color = ContextCompat.getColor(this, colorRes)
        appBarLayout?.setBackgroundColor(color)
        collapsingToolbarLayout?.setContentScrimColor(color)
    }

    /** Colours the screen's content behind the app bar with a colour resource. */
    fun setSecondaryColor(colorRes: Int) {
        setBackgroundColor(ContextCompat.getColor(this, colorRes))
    }

    /** Whether the toolbar shows a back arrow. */
    protected open fun hasBackButton(): Boolean = true

    /** Sets the layout's toolbar as the action bar, with a back arrow where [hasBackButton]. */
    protected open fun initAppBar() {
        val toolbar = findViewById<MaterialToolbar?>(R.id.toolbar) ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(hasBackButton())
    }

    // Stores the current height of the app bar.
    private class HeightUpdater(private val view: View, private val fragment: BaseAppBarFragment<*>) : Runnable {
        override fun run() {
            fragment.appBarHeight = fragment.appBarLayout.height
        }
    }

    protected open fun setContentMargins(left: Int, top: Int, right: Int, bottom: Int) {
        // Negative margins are clamped to zero, so callers may pass raw offsets such as -12 and
        // get 0.
        val l = if (left < 0) 0 else left
        val t = if (top < 0) 0 else top
        val r = if (right < 0) 0 else right
        val b = if (bottom < 0) 0 else bottom
        // The margins are applied only when the layout holds a swipe refresh view.
        if (swipeRefreshLayout != null) {
            (swipeRefreshLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = l
                topMargin = t
                rightMargin = r
                bottomMargin = b

            }
        }
    }

    protected fun resetContentMargins() {
        setContentMargins(0, 0, 0, 0)
    }

    override fun initViews() {
        super.initViews()
        // Registers a runnable that records the app bar height into appBarHeight; it reads the
        // view's height at the time it runs, not at registration.
        OneShotPreDrawListener.add(appBarLayout, BaseAppBarFragment.HeightUpdater(appBarLayout, this))
        resetContentMargins()
        initAppBar()
    }

    fun expandAppBar(animte: Boolean): Boolean {
        // Returns true only when an expansion was requested, and false when the bar is already
        // expanded.
        return appBarLayout?.run {
            if (currentState != CustomAppBarLayout.State.EXPANDED) {
                appBarLayout.setExpanded(true, animte)
                true
            } else {
                false
            }
        } ?: false
    }

    protected fun <T : BaseAppBarScreen<*, *>> findFragment(postion: Int, clazz: KClass<T>): T? {
        // Looks up the fragment under two tag schemes in turn; the "f" form is tried only when the
        // first tag finds nothing.
        val fragmentTag = "android:switcher:2131361961:$postion"
        val frgmntTag = "f$postion"
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag(fragmentTag)
        if (fragment == null) {
            fragment = fragmentManager.findFragmentByTag(frgmntTag)
        }
        // Returns null rather than throwing when the found fragment is not of the requested type,
        // so callers must handle a missing or mismatched page alike.
        return if (fragment != null && clazz.java.isAssignableFrom(fragment::class.java)) fragment as T else null
    }

    /**
     * Margins are reset on configuration, multi-window and picture-in-picture changes, so any
     * offsets set earlier do not survive these transitions.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resetContentMargins()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        resetContentMargins()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        resetContentMargins()
    }
}
