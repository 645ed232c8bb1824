/*
 * Runs a two-page tutorial pager, welcome then installer, with a page indicator. While the user
 * stays on the first page, a series of delayed nudges animate the pager to hint that it can be
 * swiped. Once the first page is dragged past 15% of its width, the pager completes the move to
 * the second page, and this happens only once. The header image is shown only on the first page
 * and slides with the scroll offset.
 */
package hu.hd.jalterix.app.activity

import android.animation.ArgbEvaluator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.base2.BaseActivity
import app.ui.binding.PagerScreenBinding3
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import tutorial.TutorialInstallerFragment
import tutorial.TutorialWelcomeFragment
import kotlin.math.roundToInt

class TutorialActivity : BaseActivity<PagerScreenBinding3>(), ViewPager.OnPageChangeListener {

    //region ========== SCREEN VIEW & PAGER
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val theBinding = PagerScreenBinding3.inflate(this.layoutInflater)
        setBinding(theBinding)
        setContentView(binding.root)
        setupEdgeToEdge()
        setStatusBarColor(R.color.screen_background_white_accent_6)
        setNavigationBarColor(R.color.screen_background_grey_accent_0)

        setupViewPager()
    }

    private fun setupViewPager() {
        val indicatorScope: ViewGroup.MarginLayoutParams = binding.pager.layoutParams as ViewGroup.MarginLayoutParams
        // A negative top margin equal to the status bar height pulls the pager up under the status
        // bar, matching the edge-to-edge setup in onCreate.
        indicatorScope.topMargin = getStatusBarHeight() * -1
        binding.pager.layoutParams = indicatorScope

        binding.pager.adapter = TutorialPagerAdapter(supportFragmentManager)
        binding.pager.offscreenPageLimit = 3
        binding.pager.addOnPageChangeListener(this)
        binding.pager.setDurationScroll(750)

        // This later value is the one that holds. With getCount returning 2, both pages stay
        // loaded either way.
        binding.pager.offscreenPageLimit = 2
        binding.indicator.setViewPager(binding.pager)

        // Nudges fire at 2, 12, 30, 50, 75 and 90 seconds with varying strength. Each one checks
        // again at fire time that the pager is still on page 0 and idle.
        scheduleAutoScroll(2000, 1f)
        scheduleAutoScroll(12000, 2f)
        scheduleAutoScroll(30000, 3f)
        scheduleAutoScroll(50000, 5f)
        scheduleAutoScroll(75000, 2f)
        scheduleAutoScroll(90000, 5f)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        binding.image.visibility = if (position == 0) View.VISIBLE else View.GONE
        // The image moves down by the same pixel offset the page is scrolled by.
        binding.image.translationY = positionOffsetPixels.toFloat()

        // Takes over the swipe at 15% of the first page, only once per activity instance, and not
        // while the pager is fake-dragging.
        if (position == 0 && positionOffset >= 0.15f && !autoScrolled && !binding.pager.isFakeDragging) {
            binding.pager.moveHere(1, true)
            autoScrolled = true
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // do nothing...
    }

    override fun onPageSelected(position: Int) {
        // do nothing...
    }

    fun isHomeButtonEnabled(): Boolean {
        return false
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
     * resumed state; the other stays started.
     */
    class TutorialPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    TutorialWelcomeFragment()
                }

                1 -> {
                    TutorialInstallerFragment()
                }

                else -> {
                    // Any position outside 0..1 throws, which matches the count of 2 returned
                    // below.
                    throw RuntimeException("Invalid position => " + position)
                }
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.PA_TUTORIAL
    }

    /**
     * Set after the one-time snap to page 1 in onPageScrolled, so that snap never repeats.
     */
    private var autoScrolled: Boolean = false
    //endregion ========== SCREEN VIEW & PAGER


    //region ========== PAGER
    private val gradientColors: Array<Int> by lazy {
        arrayOf(
            this.resources.getColor(R.color.screen_background_white_accent_3),
            this.resources.getColor(R.color.screen_background_white_accent_3)
        )
    }

    private val alternateColors: Array<Int> by lazy {
        arrayOf(
            this.resources.getColor(R.color.screen_background_white_accent_3),
            this.resources.getColor(R.color.screen_background_white_accent_5)
        )
    }

    private val argbEvaluator: ArgbEvaluator by lazy {
        ArgbEvaluator()
    }

    private fun scheduleAutoScroll(delay: Int, scale: Float) {
        // Nudges are scheduled only while the first page is showing.
        if (0 != binding.pager.currentItem) {
            return
        }

        val runnable = Runnable { autoScrollPage(scale) }
        binding.pager.postDelayed(runnable, delay.toLong())
    }

    private fun autoScrollPage(scale: Float) {
        // Skips the nudge if the pager was detached, because the delayed runnable can outlive the
        // screen.
        if (!binding.pager.isAttachedToWindow) {
            return
        }

        if (0 != binding.pager.currentItem) {
            return
        }

        // Does not interrupt a scroll that is already in progress.
        if (!binding.pager.isIdle) {
            return
        }

        // The scales 1, 2, 3 and 5 give deltas of 2, 4, 6 and 10, which are passed to
        // animateViewPager along with a 600 ms duration.
        val delta = scale * 2f
        val animationTime = 600

        binding.pager
            .animateViewPager(delta.roundToInt(), animationTime)
    }


//endregion ========== PAGER
}
