package app.ui.base2

import android.graphics.PorterDuff
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import app.navbar.TransitionHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.appbar.MaterialToolbar
import hu.hd.jalterix.R
import hu.hd.jalterix.view.appbar.CustomAppBarLayout
import hu.hd.jalterix.view.fab.AutoIconSizeFloatingActionButton

/**
 * Lazy view lookups must only be read after setContentView, because lazy keeps the first result.
 * The layout must provide every referenced id.
 */
abstract class BaseActivity2<V : ViewBinding> : BaseActivity<V>() {

    private val coordinatorLayout: CoordinatorLayout by lazy {
        findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
    }
    protected val fab: AutoIconSizeFloatingActionButton by lazy {
        findViewById<AutoIconSizeFloatingActionButton>(R.id.fab)
    }
    protected val appBarLayout: CustomAppBarLayout by lazy {
        findViewById<CustomAppBarLayout>(R.id.appbar)
    }
    protected val collapsingToolbar: CollapsingToolbarLayout by lazy {
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
    }
    private val defaultToolbar by lazy {
        findViewById<MaterialToolbar>(R.id.toolbar)
    }
    protected val toolbar: MaterialToolbar
        get() = defaultToolbar
    private val nestedScrollView by lazy {
        findViewById<NestedScrollView>(R.id.nestedScrollView)
    }

    private fun updateLayoutMode() {
        onLayoutModeChanged(TransitionHelper.isInMultiWindowOrPipMode(this), isNavigationBarLight)
    }

    /** A home screen has no back arrow in its toolbar. */
    open fun isHomeScreen(): Boolean = false

    open fun showsToolbarBack(): Boolean {
        return !isHomeScreen()
    }

    /** Called once the toolbar and the FAB are set up, for the screen's own click listeners. */
    open fun setupListeners() {}

    /** The FAB's action; a screen that gives its FAB one overrides it. */
    open fun onFabClicked() {}

    /** Whether the app bar collapses as the content scrolls; false keeps the toolbar in place. */
    open fun isToolbarCollapsible(): Boolean = true

    /**
     * Runs on every setContentView overload. supportActionBar!! throws if setting the toolbar as
     * action bar failed.
     */
    open fun initToolbarAndFab() {
        AutoIconSizeFloatingActionButton.checkSizeForMultiWindowOrPicutreInPictureMode(fab, this)
        setSupportActionBar(toolbar)
        if (showsToolbarBack()) {
            // mutate() keeps the white tint from affecting other users of the same arrow drawable.
            val drawable = resources.getDrawable(R.drawable.baseline_arrow_back_24)
            drawable.mutate().setColorFilter(
                resources.getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP
            )
            supportActionBar!!.setTitle("")
            supportActionBar!!.setHomeAsUpIndicator(drawable)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } else {
            supportActionBar!!.setDisplayShowHomeEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        // The FAB is hidden only while the app bar is fully collapsed and shown in every other
        // state.
        appBarLayout.setOnStateChangeListener { state ->
            if (CustomAppBarLayout.State.COLLAPSED == state) {
                fab.hide()
            } else {
                fab.show()
            }
        }
        if (!isToolbarCollapsible()) {
            (collapsingToolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
        }
        // Gives subclasses the initial layout mode once setup is done.
        updateLayoutMode()
        setupListeners()
    }

    /**
     * Window-mode changes re-check the FAB size and notify subclasses again, the same as at setup.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        AutoIconSizeFloatingActionButton.checkSizeForMultiWindowOrPicutreInPictureMode(fab, this)
        this.updateLayoutMode()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        AutoIconSizeFloatingActionButton.checkSizeForMultiWindowOrPicutreInPictureMode(fab, this)
        this.updateLayoutMode()
    }

    /**
     * Called after the toolbar setup and whenever the multi window or picture in picture mode changes
     *
     * @param isInMultiWindowModeOrPipMode is activity in multi, split or picture in picture window mode
     * @param hasNavigationBar             whether the application has a navigation bar
     */
    abstract fun onLayoutModeChanged(isInMultiWindowModeOrPipMode: Boolean, hasNavigationBar: Boolean)

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initToolbarAndFab()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        initToolbarAndFab()
    }
}
