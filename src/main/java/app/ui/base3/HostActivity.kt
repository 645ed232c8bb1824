/*
 * Base AppCompat activity that passes its state and lifecycle to a HostDelegate built around the
 * activity itself. Layout id, saved state, colors, binding and root view are read from the
 * delegate, and the view and color setters forward to it. On the way up (create, start, resume,
 * results, configuration and window-mode changes), lifecycle callbacks call the delegate after
 * super. On the way down (pause, stop, destroy), they call it before super, so the delegate
 * releases its work while the activity is still intact.
 */
package app.ui.base3

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedDispatcher
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.host.ScreenHost
import app.ui.delegate.HostDelegate
import androidx.viewbinding.ViewBinding
import com.google.android.material.color.MaterialColors

abstract class HostActivity<V : ViewBinding>  : AppCompatActivity() ,ScreenHost {
    /**
     * The single delegate behind every property read and lifecycle call below, created when the
     * activity object is constructed.
     */
    private val delegate = HostDelegate<HostActivity<V>, V>(this)

    open val layoutId: Int get() = delegate.layoutId

    override val activity: HostActivity<V> get() = delegate.activity

    open val savedState: Bundle? get() = delegate.savedState

    override val contentColor: Int get() = delegate.contentColor

    open val statusBarColor: Int get() = delegate.statusBarColor

    open val navigationBarColor: Int get() = delegate.navigationBarColor
    /**
     * The binding is read from the delegate's viewModel, and setBinding writes it through
     * delegate.setViewModel.
     */
    open val binding: V get() = delegate.viewModel

    open fun getBackPressedDispatcher(): OnBackPressedDispatcher {
        return super.onBackPressedDispatcher
    }

    /**
     * Reaches the framework's touch dispatch directly, bypassing the dispatchTouchEvent override
     * below, which sends every touch to the delegate. Calling dispatchTouchEvent from delegate
     * code would instead route back into the delegate.
     */
    open fun superDispatchTouchEvent(event: MotionEvent): Boolean = super.dispatchTouchEvent(event)

    open fun initViews() {
        delegate.initViews()
    }

    open fun refresh() = delegate.refresh()

    open fun releaseViews() {
        delegate.releaseViews()
    }

    open fun setBinding(value: V) {
        delegate.setViewModel(value)
    }

    open fun resolveAttr(attrID: Int): Int {
        return delegate.resolveAttr(attrID)
    }

    /**
     * Returns 0 when the theme does not resolve the attribute.
     */
    open fun getAttributeColor(attrID: Int): Int = MaterialColors.getColor(this, attrID, 0)

    open fun setBackgroundColor(color: Int) {
        delegate.setBackgroundColor(color)
    }

    open fun setTintColor(color: Int) {
        delegate.setTintColor(color)
    }

    /**
     * Every touch goes to the delegate first, and superDispatchTouchEvent is the path back to
     * default handling.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean = delegate.dispatchTouchEvent(event)


    override val lifecycle: Lifecycle
        get() = super.lifecycle

    /** Lets the screen draw under the status and navigation bars. */
    open fun setupEdgeToEdge() {
        // Passing false stops the framework from insetting the content, so the layout must handle
        // bar insets itself, for example through applyInsets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /** Pads the root view by the system bars' insets, so an edge-to-edge screen keeps clear of them. */
    open fun applyInsets() {
        // The listener runs on each insets dispatch, so the padding follows changes such as
        // rotation.
        ViewCompat.setOnApplyWindowInsetsListener(getRootView()) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // This overwrites any padding the root view had; for example, a 24 px status bar and a
            // 48 px navigation bar give top 24 and bottom 48.
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            // Returning the insets unchanged leaves them unconsumed, so they can still reach child
            // views.
            insets
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The delegate sees results only after the framework's own handling.
        delegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Delegate setup runs after super.onCreate, so the activity's framework state is already
        // initialized.
        delegate.onCreate(savedInstanceState)

    }

    override fun onDestroy() {
        // The delegate is torn down before super.onDestroy, the reverse of the setup order.
        delegate.onDestroy()
        super.onDestroy()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        delegate.onMultiWindowModeChanged(isInMultiWindowMode)
    }

    override fun onPause() {
        // The delegate pauses while the activity is still resumed, before super runs.
        delegate.onPause()

        super.onPause()

    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        delegate.onPictureInPictureModeChanged(isInPictureInPictureMode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        delegate.onResume()
    }

    override fun onStart() {
        super.onStart()
        delegate.onStart()
    }

    override fun onStop() {
        // The delegate stops before super, matching onPause and onDestroy.
        delegate.onStop()
        super.onStop()
    }

    override fun getRootView(): View {
       // applyInsets attaches its listener to this delegate-supplied root view.
       return  delegate.rootView
    }
}
