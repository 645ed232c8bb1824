/*
 * Keeps per-activity state for a HostActivity: the saved-state bundle captured in onCreate, the
 * binding set through setViewModel, and colours read from the activity's theme. rootView falls
 * back to the content frame until a binding is set, and the colour setters act on whatever
 * rootView is at call time. Most view and lifecycle hooks have empty bodies. Only onCreate,
 * dispatchTouchEvent and onRequestPermissionsResult do anything.
 */
package app.ui.delegate

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.viewbinding.ViewBinding
import app.permission.PermissionHelper
import app.ui.base3.HostActivity

/**
 * The work of a [HostActivity] kept outside of it: the saved state, the screen's binding, the
 * theme colours and the root view. Touches go back to the framework through
 * [HostActivity.superDispatchTouchEvent].
 */
class HostDelegate<A : HostActivity<V>, V : ViewBinding>(val activity: A) {

    //region State
    /** The layout the screen inflates itself; 0 when it sets its binding's root instead. */
    val layoutId: Int = 0

    /**
     * Null until onCreate runs, and still null after it when the activity starts without saved
     * state.
     */
    var savedState: Bundle? = null
        private set

    private var binding: V? = null

    /** The screen's binding; set with [setViewModel] before it is read. */
    val viewModel: V
        get() = binding ?: throw IllegalStateException("The binding of ${activity.javaClass.simpleName} is not set")

    /**
     * May be called again; the latest binding replaces the last, and rootView follows it. Nothing
     * here clears it back to null.
     */
    fun setViewModel(value: V) {
        binding = value
    }

    /** The binding's root, or the activity's content frame while no binding is set. */
    val rootView: View
        get() = binding?.root ?: activity.findViewById(android.R.id.content)
    //endregion

    //region Colours
    /** The colour (ARGB) that text and icons are drawn in on this screen. */
    val contentColor: Int
        get() = resolveColor(android.R.attr.textColorPrimary, Color.BLACK)

    /** The colour resource of the status bar, from the theme. */
    val statusBarColor: Int
        get() = resolveAttr(android.R.attr.statusBarColor).takeIf { it != 0 } ?: android.R.color.black

    /** The colour resource of the navigation bar, from the theme. */
    val navigationBarColor: Int
        get() = resolveAttr(android.R.attr.navigationBarColor).takeIf { it != 0 } ?: android.R.color.black

    /** The resource id a theme attribute points at, 0 when it holds a plain value. */
    fun resolveAttr(attrID: Int): Int {
        // With resolveRefs true, references are followed, so resourceId names the final resource
        // and is 0 for a literal value. For example, a literal statusBarColor gives 0 here, and
        // statusBarColor then falls back to android.R.color.black.
        val value = TypedValue()
        return if (activity.theme.resolveAttribute(attrID, value, true)) value.resourceId else 0
    }

    /**
     * Returns fallback when the theme lacks the attribute. A referenced colour is loaded through
     * getColor, while a literal colour is read straight from data.
     */
    private fun resolveColor(attrID: Int, fallback: Int): Int {
        val value = TypedValue()
        if (!activity.theme.resolveAttribute(attrID, value, true)) return fallback
        return if (value.resourceId != 0) activity.getColor(value.resourceId) else value.data
    }

    /**
     * Before a binding is set, this colours the content frame instead.
     */
    fun setBackgroundColor(color: Int) {
        rootView.setBackgroundColor(color)
    }

    fun setTintColor(color: Int) {
        // mutate keeps the filter off other views that share the same drawable state; with no
        // background, nothing happens.
        rootView.background?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
    //endregion

    //region Views
    fun initViews() {}

    /**
     * Like initViews and releaseViews, this has an empty body, so calling it changes nothing.
     */
    fun refresh() {}

    fun releaseViews() {}

    /**
     * Returns whatever the activity's superDispatchTouchEvent returns; the delegate adds no
     * handling of its own.
     */
    fun dispatchTouchEvent(event: MotionEvent): Boolean = activity.superDispatchTouchEvent(event)
    //endregion

    //region Lifecycle
    fun onCreate(savedInstanceState: Bundle?) {
        // Stored as given, including null on a first start.
        savedState = savedInstanceState
    }

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onConfigurationChanged(newConfig: Configuration) {}

    fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {}

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {}

    /** The user's answer goes to the permission helper that asked for it. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        PermissionHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    //endregion
}
