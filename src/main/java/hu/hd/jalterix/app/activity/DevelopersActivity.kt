/*
 * Shows a two-page swipeable pager of PageData cards and sets the screen title to match the page
 * that is selected. The pages share colours, image size and cut settings, and differ in their
 * text, their image and their cut count (3 against 6). The adapter is filled first and then
 * attached to the pager along with a margin, a page transformer and a page-change listener. The
 * close icon finishes the activity.
 */
package hu.hd.jalterix.app.activity

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.ui.base2.BaseActivity
import app.cards.PageData
import app.device.DensityConverter
import app.navbar.ColorTarget
import app.pager.GlazyPagerAdapter
import app.statusbar.StatusBar
import app.transformers.PageTransformer
import app.ui.binding.PagerScreenBinding
import com.kannan.glazy.views.GlazyImageView
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper

class DevelopersActivity : BaseActivity<PagerScreenBinding>() {
    // CLASS MEMBERS

    private lateinit var adapter: GlazyPagerAdapter

    // IMPLEMENTATIONS

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.PA_DEVELOPERS
    }

    override fun onNavigationBarSetup(navigationBar: ColorTarget) {
        navigationBar.setColor(2131099724)
    }

    override fun onStatusBarSetup(statusbar: StatusBar) {
        statusbar.setColor(2131099724)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBinding(PagerScreenBinding.inflate(layoutInflater))
        val view = binding.root
        setContentView(view)
        setToolbarColor(2131099844)
        setScreenMode(1)
        // Views
        adapter = GlazyPagerAdapter(supportFragmentManager, this@DevelopersActivity).apply {
            addPage(PageData()
                .title(resources.getString(R.string.title_page_1))
                .subtitle(resources.getString(R.string.bullet_items_page_1))
                .description(resources.getString(R.string.testing_page_1))
                .titleColor(resources.getColor(R.color.white))
                .subtitleColor(resources.getColor(R.color.theme_white))
                .descriptionColor(resources.getColor(R.color.theme_white_selected))
                .image(R.drawable.pic_page_1)
                .lineColor(resources.getColor(R.color.blue))
                .imageSize(35)
                .cutSize(30)
                .cutCount(3)
                .cutType(GlazyImageView.ImageCutType.LINE_POSITIVE))
            addPage(PageData()
                .title(resources.getString(R.string.title_page_2))
                .subtitle(resources.getString(R.string.bullet_items_page_2))
                .description(resources.getString(R.string.testing_page_2))
                .titleColor(resources.getColor(R.color.white))
                .subtitleColor(resources.getColor(R.color.theme_white))
                .descriptionColor(resources.getColor(R.color.theme_white_selected))
                .image(R.drawable.pic_page_2)
                .lineColor(resources.getColor(R.color.blue))
                .imageSize(35)
                .cutSize(30)
                .cutCount(6)
                .cutType(GlazyImageView.ImageCutType.LINE_POSITIVE))
        }
        binding.pager.apply {
            adapter = this@DevelopersActivity.adapter
            // The 25 dp gap between pages is converted to pixels for the current screen density.
            pageMargin = DensityConverter.dpToPxInt(25)
            setPageTransformer(false, PageTransformer())
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageScrollStateChanged(state: Int) {}

                // Position 0 gets the first page's title and any other position gets the second
                // page's title, so a page added later would also show the second title.
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        showFirstPage()
                    } else {
                        showSecondPage()
                    }
                }
            })
        }
        // Listeners
        binding.icon.setOnClickListener { onCloseClick(it) }
    }

    // The screen's title follows the page shown

    private fun showFirstPage() {
        title = resources.getString(R.string.title_page_1)
    }

    private fun showSecondPage() {
        title = resources.getString(R.string.title_page_2)
    }

    // LISTENERS

    private fun onCloseClick(view: View) {
        // Only finishes the activity; no result is set for the caller.
        finish()
    }
}
