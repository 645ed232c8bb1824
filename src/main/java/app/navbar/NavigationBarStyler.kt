/*
 * Styles the views tagged navigation_bar_start, navigation_bar_end and navigation_bar_bottom in a
 * screen's root view so that they stand in for the system navigation bar. The companion decides
 * once, when it is first loaded, whether the device shows a navigation bar. Every setter goes
 * through runOnNavigationViews, which acts only when that flag is true. Construction sizes and
 * offsets the views, or hides them when no bar exists, and then sets their visibility. Views are
 * looked up by tag on each call, so no view references are held between calls.
 */
package app.navbar

import app.device.AndroidVersion
import app.device.DensityConverter
import app.navbar.SystemBarMetrics
import app.navbar.TransitionHelper
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.context.AppContext
import androidx.core.content.ContextCompat
import app.ui.host.BaseScreen

/**
 * The constructor is private, so instances come only from Factory.create, where withMargin
 * defaults to true.
 */
class NavigationBarStyler private constructor(private val parent: BaseScreen<*>, withMargin: Boolean) :
	ColorTarget {
	private val activity: FragmentActivity = parent.hostActivity()

	init {
		// Layout comes first and visibility second. When no bar is present, hideViews is what
		// hides the views, because the setVisible call below then does nothing.
		runOnNavigationViews({ view ->
			view.applyLayoutMargins(
				withMargin = withMargin,
			)
		}, runElse = {
			hideViews()
		})
		// When a bar is present, the views show unless TransitionHelper reports that the activity
		// hides the navigation bar.
		setVisible(TransitionHelper.hidesNavigationBar(parent.hostActivity()).not() && isNavBarPresent())
	}

	fun getNavigationAlpha(): Float {
		// Reads whichever tagged view comes first in start, end, bottom order, and throws if none
		// is tagged.
		return navigationViews().first().alpha
	}

	fun getNavigationBackground(): Drawable? {
		return navigationViews().first().background
	}

	fun getBarSize(): Int {
		return SystemBarMetrics.navigationBarSize()
	}

	/**
	 * Reports only the device flag and ignores TransitionHelper.
	 */
	fun shouldShow(): Boolean {
		return Factory.isNavBarPresent()
	}

	fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
	}

	fun setAlpha(alpha: Float) {
		runOnNavigationViews({ view ->
			view.setViewAlpha(alpha)
		})
	}

	override fun setColor(color: Int) {
		// The argument is resolved as a color resource through the parent's resources, not used as
		// a raw color.
		setBackgroundColor(parent.getResources().getColor(color))
	}

	fun setBackgroundColor(color: Int) {
		setBackground(
			ColorDrawable(color)
		)
	}

	fun setBackground(drawable: Drawable) {
		runOnNavigationViews({ view ->
			view.setViewBackground(drawable)
		})
	}

	fun setVisible(show: Boolean) {
		runOnNavigationViews({ view ->
			view.setViewVisibility(show)
		})
	}

	private fun navigationViews(): List<View> {
		// Requires a non-null root view. Results come back in start, end, bottom order, and the
		// method throws when none of the tags is found.
		val vs = parent.rootView()!!
		val list = listOfNotNull<View>(
			vs.findViewWithTag("navigation_bar_start"),
			vs.findViewWithTag("navigation_bar_end"),
			vs.findViewWithTag("navigation_bar_bottom")
		)
		if (list.isEmpty()) {
			throw RuntimeException("Pls implement the navigation view layout at the bottom of activity!")
		}
		return list
	}

	private fun View.isBottomNavigationBar(): Boolean {
		return "navigation_bar_bottom" == tag
	}

	private fun View.isEndNavigationBar(): Boolean {
		return "navigation_bar_end" == tag
	}

	private fun View.isStartNavigationBar(): Boolean {
		return "navigation_bar_start" == tag
	}

	/**
	 * Both branches yield Unit. With runElse left null, nothing happens on a device without a bar.
	 */
	private fun runOnNavigationViews(
		runOn: (View) -> Unit, runElse: (() -> Unit)? = null
	) = if (isNavBarPresent()) {
		navigationViews().forEach {
			runOn(it)
		}
	} else {
		runElse?.invoke()
	}

	private fun View.setViewAlpha(alpha: Float) {
		this.alpha = alpha
		// postInvalidate queues the redraw on the UI thread's message loop.
		postInvalidate()
	}

	private fun View.setViewBackground(drawable: Drawable) {
		background = drawable
		postInvalidate()
	}

	private fun View.setViewVisibility(show: Boolean) {
		// GONE also removes the view from layout, rather than only hiding it.
		visibility = if (show) View.VISIBLE else View.GONE
	}

	private fun View.applyLayoutMargins(withMargin: Boolean) {
		ViewCompat.setElevation(this, DensityConverter.dpToPxFloat(10))
		setBackgroundResource(2131099829)

		// Without margin, the margins that are only set for withMargin keep their current values
		when {
			isStartNavigationBar() -> {
				// The cast requires the parent layout to supply MarginLayoutParams and throws
				// otherwise.
				val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
				layoutParams.width = getBarSize()
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
				// A negative margin equal to the bar size moves the view out by its own width.
				// With a bar size of 126 px, leftMargin becomes -126 and the view sits just left
				// of the parent's left edge.
				if (withMargin) layoutParams.leftMargin = getBarSize().times(-1)
				layoutParams.rightMargin = 0
				if (withMargin) layoutParams.topMargin = this@NavigationBarStyler.parent.topInset().times(-1)
				layoutParams.bottomMargin = 0
				// Reassigning layoutParams makes the view request a new layout pass.
				this.layoutParams = layoutParams
			}

			isEndNavigationBar() -> {
				val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
				layoutParams.width = getBarSize()
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
				layoutParams.leftMargin = 0
				if (withMargin) layoutParams.rightMargin = getBarSize().times(-1)
				if (withMargin) layoutParams.topMargin = this@NavigationBarStyler.parent.topInset().times(-1)
				layoutParams.bottomMargin = 0
				this.layoutParams = layoutParams
			}

			isBottomNavigationBar() -> {
				val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
				layoutParams.height = getBarSize()
				layoutParams.leftMargin = 0
				layoutParams.rightMargin = 0
				layoutParams.topMargin = 0
				// With a bar size of 126 px, bottomMargin becomes -126, which places the bar just
				// below the parent's bottom edge.
				if (withMargin) layoutParams.bottomMargin = getBarSize().times(-1)
				this.layoutParams = layoutParams
			}
		}
	}

	private fun hideViews() {
		// Unlike navigationViews, this tolerates a null root view and missing tags without
		// throwing.
		val vs = parent.rootView() ?: return
		listOfNotNull<View>(
			vs.findViewWithTag("navigation_bar_start"),
			vs.findViewWithTag("navigation_bar_end"),
			vs.findViewWithTag("navigation_bar_bottom")
		).forEach { it.setViewVisibility(false) }
	}

	companion object Factory {
		/**
		 * The value is computed once per process, and any exception during detection yields false.
		 */
		private val hasNavigationBar: Boolean = kotlin.runCatching {
			with(AppContext.contextWrapper) {
				if (AndroidVersion.isAtLeastAndroid11()) {
					val winMetrics = ContextCompat.getSystemService(this, WindowManager::class.java)!!.currentWindowMetrics
					val insets = winMetrics.windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
					// Only the bottom inset counts, so a bar reported only on a side gives false.
					insets.bottom > 0
				} else {
					// A navigation bar takes the difference between the real and the usable display size
					val d = ContextCompat.getDisplayOrDefault(this)
					val realDisplayMetrics = DisplayMetrics()
					@Suppress("DEPRECATION")
					d.getRealMetrics(realDisplayMetrics)
					val realHeight = realDisplayMetrics.heightPixels
					val realWidth = realDisplayMetrics.widthPixels
					val metrics = DisplayMetrics()
					@Suppress("DEPRECATION")
					d.getMetrics(metrics)
					val realHeight1 = metrics.heightPixels
					val realWidth1 = metrics.widthPixels
					(realWidth - realWidth1 > 0) || (realHeight - realHeight1 > 0)
				}
			}
		}.getOrDefault(false)

		fun isNavBarPresent(): Boolean {
			return hasNavigationBar
		}

		fun create(parent: BaseScreen<*>, withMargin: Boolean = true): NavigationBarStyler {
			return NavigationBarStyler(parent, withMargin)
		}
	}
}
