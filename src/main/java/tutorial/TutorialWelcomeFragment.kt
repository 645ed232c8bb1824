/*
 * Shows an auto-advancing icon carousel that cannot be swiped: a leading image, then the visible
 * route-type icons repeated twelve times. After the caption fades in, a DelayedHandler steps the
 * pager every 1.5 s until the last page. At the same moment, a listener added to the host pager
 * hides and fades the caption as the host scrolls away from its first position. onDestroyView
 * cancels the fade and removes that listener from the same pager it was added to.
 */
package tutorial

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.updatePadding
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import base.BaseFragment
import app.handler.DelayedHandler
import app.runtime.AppConfig
import app.ui.binding.ViewPagerScreenBinding
import app.device.DensityConverter
import app.ui.util.ToastHelper
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper.ScreenContent
import hu.hd.jalterix.view.viewpager.BaseViewPager
import app.model.route.RouteType
import transformer.TutorialPageTransformer

class TutorialWelcomeFragment : BaseFragment<ViewPagerScreenBinding>() {

    /**
     * Kept so onDestroyView can cancel the caption fade and its end action.
     */
    private lateinit var swipeAupAnimator: ViewPropertyAnimator

    /**
     * Stored together with hostPager so the listener is removed from the exact pager it was added
     * to.
     */
    private var hostPageListener: ViewPager.OnPageChangeListener? = null

    private var hostPager: BaseViewPager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        bindScreen(ViewPagerScreenBinding.inflate(inflater, container, false))

        binding.root.updatePadding(top = topInset)
        // A long press shows a toast containing the configured version name.
        binding.viewpagerIcon.setOnLongClickListener { view ->
            ToastHelper.instance.show("4.0.1_stabile - ${AppConfig.instance.versionName}")
            true
        }

        val routeTypes: List<RouteType> = RouteType.visibleTypes
        // Twelve copies of the visible route types, flattened into icon ids. For example, 5 types
        // give 60 icons, and the leading image makes 61 pages, with last index 60.
        val pageIconIds: MutableList<Int> = listOf(
            routeTypes, routeTypes, routeTypes,
            routeTypes, routeTypes, routeTypes,
            routeTypes, routeTypes, routeTypes,
            routeTypes, routeTypes, routeTypes
        ).flatten().map { routeType -> routeType.iconRes }.toMutableList()

        pageIconIds.add(0, R.drawable.peek_frame)

        // A self-rescheduling tick. Each message steps the pager once and queues the next through
        // message.target until the last page is current, which ends the loop. Each page waits 1500
        // ms, or 3000 ms when the new current page shows route_bus.
        val handler: DelayedHandler = DelayedHandler(this) { message: Message ->
            if (binding.viewpager.currentItem != pageIconIds.lastIndex) {
                binding.viewpager.stepNext(true)
                // The page showing this icon stays for twice the usual delay
                val paused: Boolean = pageIconIds[binding.viewpager.currentItem] == R.drawable.route_bus
                val delay: Long = 1500L * (if (paused) 2 else 1)
                message.target.sendEmptyMessageDelayed(0, delay)
            }
            true
        }

        // Touch paging is off, so pages change only through the handler.
        binding.viewpager.setPagingEnabled(false)
        binding.viewpager.setDurationScroll(1_000)
        binding.viewpager.setPageTransformer(true, TutorialPageTransformer())
        binding.viewpager.adapter = WelcomePagerAdapter(pageIconIds)

        this@TutorialWelcomeFragment.swipeAupAnimator = binding.viewpagerText.animate()
            .alpha(1.0f)
            .setStartDelay(1000L)
            .setDuration(500L)
            .withEndAction {
                // The end action can run after the fragment is removed. The isAdded check keeps it
                // from starting the ticker or touching the host pager then.
                if (isAdded) {
                    handler.sendEmptyMessageDelayed(0, 1500L)
                    val listener: ViewPager.OnPageChangeListener =
                        object : ViewPager.SimpleOnPageChangeListener() {
                            override fun onPageScrolled(
                                position: Int,
                                positionOffset: Float,
                                positionOffsetPixels: Int
                            ) {
                                // The caption shows only at position 0 and fades as the offset
                                // grows: offset 0 gives alpha 1, 0.2 gives 0.5, and 0.4 gives 0.
                                binding.viewpagerText.visibility = if (position == 0) View.VISIBLE else View.GONE
                                binding.viewpagerText.alpha = 1.0f - positionOffset * 2.5f
                            }
                        }
                    hostPageListener = listener
                    hostPager = (hostViewPager() as BaseViewPager).apply { addOnPageChangeListener(listener) }
                }
            }

        this@TutorialWelcomeFragment.swipeAupAnimator.start()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        this@TutorialWelcomeFragment.swipeAupAnimator.cancel()
        // The host pager outlives this view, so its listener is removed with the view.
        // The view has already left the pager here, so the pager kept at adding is used.
        hostPageListener?.let { hostPager?.removeOnPageChangeListener(it) }
        hostPageListener = null
        hostPager = null
        super.onDestroyView()
    }

    override fun getSelectedTabIndex(): Int = -1

    override fun getScreenContent(): ScreenContent = ScreenContent.PF_TUTORIAL_WELCOME

    /**
     * Each page is a plain image view that also serves as its own key object. isViewFromObject
     * therefore compares the view with itself, and destroyItem removes it directly.
     */
    private class WelcomePagerAdapter(private val iconResIds: MutableList<Int>) : PagerAdapter() {
        override fun getCount(): Int = this.iconResIds.size

        override fun isViewFromObject(view: View, other: Any): Boolean = view == other

        override fun instantiateItem(container: ViewGroup, position: Int): AppCompatImageView {
            val iconView: AppCompatImageView = AppCompatImageView(container.context)
            iconView.setImageResource(this.iconResIds[position])

            // 20 dp of padding on every side.
            val iconPadding: Int = DensityConverter.dpToPxInt(20)
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)

            container.addView(iconView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            return iconView
        }

        override fun destroyItem(collection: ViewGroup, position: Int, other: Any) {
            collection.removeView(other as View)
        }

    }
}
