/*
 * Hosts the home screen as two nested view pagers, with scrolling of the secondary pager driving a
 * shared overlay fade. Pages are resolved through findOrCreateFragment, so a fragment already
 * attached to the fragment manager is reused instead of a duplicate being built. The scroll
 * listener derives an alpha from the scroll offset and the second page's own pageOffset. It passes
 * that alpha through setOverlayAlpha to the overlay view, the second page and the list page, and
 * shifts the second page's frame by the bottom sheet slide range. onCreate must set the binding
 * before setupViews reads it, and onStart and onStop pair the network subscription.
 */
package hu.hd.jalterix.app.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base2.BaseActivity
import app.ui.binding.PagerScreenBinding2
import app.fragment.BaseFragment
import app.map.DrawerFragment
import app.map.MapFragment as MainFragment
import app.map.ModalFragment
import hu.hd.jalterix.modul.receiver.GtfsDatabaseWorker
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.viewpager.BaseViewPager
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import app.map.overlay.LocationHolder
import log.LogFacade
import map.MapFragment
import app.navbar.ColorTarget
import app.receivers.NetworkStateReceiver
import app.observer.ObservableHandler
import sdk.provider.PermissionHelper
import app.fragment.PagedFragment
import app.statusbar.StatusBar
import transformer.PageTransformer

class HomeActivity :
    BaseActivity<PagerScreenBinding2>() {

    /**
     * Forwards each connectivity change to FlowHelper as one online or offline action. It holds no
     * state, so a single instance serves the whole activity.
     */
    class ConnectionStateListener : NetworkStateReceiver.NetworkListener {
        override fun onNetworkStateChanged(connected: Boolean) {
            if (connected) {
                FlowHelper.instance.logAction(FlowHelper.ActionType.H_STATE_ONLINE)
            } else {
                FlowHelper.instance.logAction(FlowHelper.ActionType.H_STATE_OFFLINE)
            }
        }
    }

    /**
     * Kept in one field so that onStop unsubscribes the very instance that onStart subscribed; a
     * new instance would not match.
     */
    private val stateListener = ConnectionStateListener()

    /**
     * Lazy, so the adapter is built on the first getPagerAdapter call from setupViews rather than
     * during field initialization, before onCreate has run.
     */
    private val pagerAdapterLazy: Lazy<HomeFragmentAdapter> = lazy { createPagerAdapter(this) }

    /**
     * Last applied insets in left, top, right, bottom order. They also serve as the defaults of
     * setContentInsets, so a caller can change one side and keep the others.
     */
    private val contentInsets = intArrayOf(0, 0, 0, 0)

    // Reuses an already attached fragment of the given class, otherwise creates a new one
    @Suppress("UNCHECKED_CAST")
    private fun <T : BaseFragment<*, *>> findOrCreateFragment(clazz: KClass<T>): T {
        // The match is on the exact runtime class, so a subclass of clazz is not reused. When
        // nothing matches, the primary constructor is called with no arguments, and the !! throws
        // if the class has no primary constructor.
        return (supportFragmentManager.fragments.firstOrNull { fragment ->
            fragment.javaClass.kotlin == clazz
        } as BaseFragment<*, *>? ?: clazz.primaryConstructor!!.call()) as T
    }

    /**
     * Resolves the fragment through the adapter at the pager's current index. Because getItem goes
     * through findOrCreateFragment, this returns the attached instance when one exists. The cast
     * throws if the page is not a PagedFragment.
     */
    private fun findCurrentFragment(): PagedFragment<*, *> {
        return getPagerAdapter().getItem(binding.secondaryPager.currentItem) as PagedFragment<*, *>
    }

    private fun findFirstPage(): DrawerFragment {
        return findOrCreateFragment(DrawerFragment::class)
    }

    private fun findThirdPage(): ModalFragment {
        return findOrCreateFragment(ModalFragment::class)
    }

    private fun getPagerAdapter(): HomeFragmentAdapter {
        return pagerAdapterLazy.value
    }

    /**
     * Joins the array in order; for example, insets 0, 24, 0, 48 give "0,24,0,48".
     */
    fun getOffsetsString(): String {
        return contentInsets.joinToString(",")
    }

    fun getSecondPage(): MainFragment {
        return findOrCreateFragment(MainFragment::class)
    }

    fun getListPage(): MapFragment {
        return findOrCreateFragment(MapFragment::class)
    }

    fun hideOverlay() {
        setOverlayAlpha(0.0f)
    }

    private fun onOverlayClick(v: View) {
        getSecondPage().onOutsideClick(v)
    }

    /**
     * Values within 0.025 of either end snap to that end, so a scroll that has nearly settled
     * leaves the overlay fully hidden or fully shown. For example, 0.98 becomes 1.0, 0.01 becomes
     * 0.0 and 0.5 passes unchanged.
     */
    fun setOverlayAlpha(alpha: Float) {
        val alpha2 = if (alpha < 0.025f) {
            0.0f
        } else if (alpha > 0.975f) {
            1.0f
        } else {
            alpha
        }

        val topAlpha = alpha2
        // The bottom layer fades opposite to the top layer, so a top alpha of 0.3 gives a bottom
        // alpha of 0.7.
        val bottomAlpha = min(1.0f - alpha2, 1.0f)

        binding.topView.alpha = topAlpha
        // The overlay takes clicks and focus only while it is visible at all. A fully transparent
        // overlay therefore lets touches reach the pages beneath, while a visible one sends taps
        // to onOverlayClick.
        binding.topView.isClickable = topAlpha > 0
        binding.topView.isFocusable = topAlpha > 0

        getSecondPage().setToolbarAlpha(topAlpha, bottomAlpha)
        getListPage().setMapOverlayAlpha(topAlpha, bottomAlpha)
    }

    private fun setupViews() {
        // A negative top margin equal to the status bar height pulls the content up under the
        // status bar. Assigning the params back makes the view lay itself out again.
        binding.contentFrame.layoutParams = (binding.contentFrame.layoutParams as ViewGroup.MarginLayoutParams).also { layoutParams ->
            layoutParams.topMargin = getStatusBarHeight() * -1
        }

        binding.topView.setOnClickListener(this::onOverlayClick)

        // The user cannot swipe the primary pager; it holds only the list page.
        binding.primaryPager.setPagingEnabled(false)

        binding.primaryPager.apply {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the fragment of the current page
            // reaches the resumed state. getItem only serves position 0 and throws for any other
            // position.
            adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    return 1
                }

                override fun getPageWidth(position: Int): Float {
                    if (position == 0 || position == 1) {
                        return 1.0f
                    }
                    throw RuntimeException("Invalid request")
                }

                override fun getItem(position: Int): Fragment {
                    if (position == 0) {
                        return getListPage()
                    }
                    throw RuntimeException("Invalid request")
                }
            }

            setPageTransformer(true, PageTransformer())

            setDurationScroll(450)
            setOffscreenPageLimit(2)
        }

        // Each callback names the index being left and the index being approached. Scrolls heading
        // to page 1 go to updateFromPrevious, and all others go to updateFromNew.
        binding.secondaryPager.addCalculatedPageChangeListener(
            object : BaseViewPager.PageChangeListener {
                // Used while returning to page 1 from a side page. Coming from page 0 the progress
                // is 1 - positionOffset, and coming from page 2 it is positionOffset itself. For
                // example, an offset of 0.25 gives 0.75 from page 0 and 0.25 from page 2. The
                // frame translation is the slide range times that progress.
                private fun updateFromPrevious(
                    previousPageIndex: Int,
                    newPageIndex: Int,
                    positionOffset: Float
                ) {
                    if (previousPageIndex == 0) {
                        val progressPercentage = 1.0f - positionOffset

                        // Taking the larger value keeps the overlay at least as opaque as the
                        // second page's own offset; progress 0.4 with a pageOffset of 0.6 gives
                        // 0.6.
                        val alpha = listOf(progressPercentage, getSecondPage().pageOffset()).max()

                        setOverlayAlpha(alpha)

                        getSecondPage().binding.frameLayout.translationY = getSecondPage().bottomSheet.getSlideRange() * abs(progressPercentage)
                    } else if (previousPageIndex == 2) {
                        val alpha = listOf(positionOffset, getSecondPage().pageOffset()).max()

                        setOverlayAlpha(alpha)

                        getSecondPage().binding.frameLayout.translationY = getSecondPage().bottomSheet.getSlideRange() * abs(positionOffset)
                    } else {
                        throw RuntimeException("Invalid request")
                    }
                }

                // Mirrors updateFromPrevious but keys on the target page: moving toward page 0
                // uses 1 - positionOffset, and moving toward page 2 uses positionOffset. Any other
                // target throws.
                private fun updateFromNew(previousPageIndex: Int, newPageIndex: Int, positionOffset: Float) {
                    if (newPageIndex == 0) {
                        val progressPercentage = 1.0f - positionOffset

                        setOverlayAlpha(
                            listOf(
                                progressPercentage,
                                getSecondPage().pageOffset()
                            ).max()
                        )

                        getSecondPage().binding.frameLayout.translationY = getSecondPage().bottomSheet.getSlideRange() * progressPercentage
                    } else if (newPageIndex == 2) {
                        setOverlayAlpha(
                            listOf(
                                positionOffset,
                                getSecondPage().pageOffset()
                            ).max()
                        )

                        getSecondPage().binding.frameLayout.translationY = getSecondPage().bottomSheet.getSlideRange() * positionOffset
                    } else {
                        throw RuntimeException("Invalid request")
                    }
                }

                private fun dispatch(
                    previousIndex: Int,
                    newIndex: Int,
                    positionOffset: Float
                ) {
                    when (newIndex) {
                        1 -> updateFromPrevious(
                            previousPageIndex = previousIndex,
                            newPageIndex = newIndex,
                            positionOffset = positionOffset
                        )
                        else -> updateFromNew(
                            previousPageIndex = previousIndex,
                            newPageIndex = newIndex,
                            positionOffset = positionOffset
                        )
                    }
                }

                // Once a page settles, the fragment now shown is told to reset its page state.
                override fun onPageChanged() {
                    findCurrentFragment().onPageReset()
                }

                override fun onPageScrolled(
                    previousIndex: Int,
                    newIndex: Int,
                    pageTargets: List<Int>,
                    moveDirection: Int,
                    positionOffset: Float
                ) {
                    // Only move directions 1 and 2 update the overlay; for any other value the
                    // overlay and the frame stay as they are.
                    when (moveDirection) {
                        1 -> dispatch(
                            previousIndex = previousIndex,
                            newIndex = newIndex,
                            positionOffset = positionOffset
                        )
                        2 -> dispatch(
                            previousIndex = previousIndex,
                            newIndex = newIndex,
                            positionOffset = positionOffset
                        )
                    }
                }
            }
        )

        binding.secondaryPager.setDurationScroll(450)
        binding.secondaryPager.setOffscreenPageLimit(3)
        binding.secondaryPager.adapter = getPagerAdapter()

        // Opens on page 1 of the secondary pager with the side pages off screen. This must run
        // after the adapter is set, or there is no page to move to.
        restorePageIndices()
    }

    /**
     * Both moves pass false, so the pagers jump without animation. This also runs after state
     * restore, putting the pagers back on these pages.
     */
    private fun restorePageIndices() {
        binding.primaryPager.moveHere(0, false)
        binding.secondaryPager.moveHere(1, false)
    }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.PA_INDEX_HOME
    }

    override fun onNavigationBarSetup(navigationBar: ColorTarget) {
        super.onNavigationBarSetup(navigationBar)

        setNavigationBarColor(2131099712)
    }

    override fun onStatusBarSetup(statusbar: StatusBar) {
        super.onStatusBarSetup(statusbar)

        setStatusBarColor(2131099718)
    }

    fun shouldDrawBehindToolbar(): Boolean {
        return false
    }

    fun showOverlay() {
        setOverlayAlpha(1.0f)
    }

    /**
     * Each side defaults to its stored value, so setContentInsets(bottom = 48) changes only the
     * bottom. The map padding is applied before the stored values are updated.
     */
    fun setContentInsets(
        left: Int = contentInsets[0],
        top: Int = contentInsets[1],
        right: Int = contentInsets[2],
        bottom: Int = contentInsets[3]
    ) {
        getListPage().setMapPadding(left, top, right, bottom)

        contentInsets[0] = left
        contentInsets[1] = top
        contentInsets[2] = right
        contentInsets[3] = bottom
    }

    /**
     * The binding must be set before setContentView and before setupViews, whose first
     * getPagerAdapter call builds the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBinding(PagerScreenBinding2.inflate(layoutInflater))
        setContentView(binding.root)

        LocationHolder.clearInstance()

        // Runs on every creation of this screen; the check is delayed by one second.
        GtfsDatabaseWorker.DailyScheduler.instance.enqueueAll(false)
        GtfsDatabaseWorker.WorkScheduler.instance.scheduleCheckOnly(
            isUserTrigger = false,
            force = false,
            forceForeground = true,
            transparentOnNothing = true,
            initialDelay = 1L to TimeUnit.SECONDS
        )

        PermissionHelper.instance.getCallbackAdapter().request(this, PermissionHelper.PermissionType.POST_NOTIFICATIONS)

        FlowHelper.instance.start()

        setupViews()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        restorePageIndices()
    }

    override fun onResume() {
        super.onResume()

        // Hidden on every resume, which overrides any visibility set on the bottom view while the
        // screen was paused.
        binding.bottomView.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()

        // Subscribing in onStart and unsubscribing in onStop before super means connectivity
        // changes are logged only while the screen is visible.
        ObservableHandler.subscribe(NetworkStateReceiver.instance, arrayOf<NetworkStateReceiver.NetworkListener>(stateListener))
    }

    override fun onStop() {
        ObservableHandler.unsubscribe(NetworkStateReceiver.instance, arrayOf<NetworkStateReceiver.NetworkListener>(stateListener))

        super.onStop()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // Each trim callback is logged at error level with its level number, for example
        // "onTrimMemory => 15".
        LogFacade.instance.error({ "Application" }) { formatTrimMessage(level) }
    }

    companion object {
        private fun formatTrimMessage(level: Int): String {
            return "onTrimMemory => $level"
        }

        private fun createPagerAdapter(activity: HomeActivity): HomeFragmentAdapter {
            return HomeFragmentAdapter(activity, activity.supportFragmentManager)
        }
    }

    /**
     * Hands each position back to the activity's lookup methods, so every page comes from the
     * fragment manager when it is already attached. Positions outside those handled throw.
     */
    class HomeFragmentAdapter(
        private val activity: HomeActivity,
        fragmentManager: FragmentManager
    ) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> activity.findFirstPage()
                1 -> activity.getSecondPage()
                2 -> activity.findThirdPage()
                else -> throw RuntimeException("Invalid request")
            }
        }

        /**
         * Page 0 takes 85% of the pager width, so while it is shown, 15% of page 1 stays in view
         * beside it.
         */
        override fun getPageWidth(position: Int): Float {
            return when (position) {
                0 -> 0.85f
                1, 2 -> 1.0f
                else -> throw RuntimeException("Invalid request")
            }
        }
    }
}
