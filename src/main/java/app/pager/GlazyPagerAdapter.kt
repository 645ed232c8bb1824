/*
 * Feeds a fragment-state pager with one fragment per card page, drawn by a glazy image view. Pages
 * are appended one at a time, and each add refreshes the pager. The pager asks for fragments by
 * position. A page's data reaches its fragment only through the fragment's arguments, so a
 * recreated fragment rebuilds its view from them alone.
 */
package app.pager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.cards.PageData
import app.device.DensityConverter
import com.kannan.glazy.views.GlazyImageView

/**
 * Pager adapter of card pages ([PageData]), each shown by a [PageFragment] on a glazy image view.
 * Pages are added with [addPage], in the order they are shown. The [context] is the host's; each page
 * sizes itself with its own.
 */
class GlazyPagerAdapter(fragmentManager: FragmentManager, @Suppress("UNUSED_PARAMETER") context: Context) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Pages in display order; the pager's positions index straight into this list.
     */
    private val pages = ArrayList<PageData>()

    fun addPage(page: PageData) {
        pages.add(page)
        // Tells the pager its count changed, so the new page can be shown without a new adapter.
        notifyDataSetChanged()
    }

    override fun getCount(): Int = pages.size

    /**
     * Builds a new fragment on each call, carrying the page in its arguments.
     */
    override fun getItem(position: Int): Fragment = PageFragment.newInstance(pages[position])

    /**
     * One card page: the page's image with its cut, and its texts in their colours.
     */
    class PageFragment : Fragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // The cast fails for a fragment made without newInstance, since the page is read only
            // from its arguments.
            val page = requireArguments().getSerializable(KEY_PAGE) as PageData
            return GlazyImageView(inflater.context).apply {
                setImageResource(page.image)
                titleText = page.title
                subTitleText = page.subtitle
                descText = page.description
                titleTextColor = page.titleColor
                subTitleTextColor = page.subtitleColor
                descTextColor = page.descriptionColor
                lineColor = page.lineColor
                imageHeightPercent = page.imageSize
                // cutSize is in dp and is converted with this fragment's own context, so the cut
                // keeps its physical size on every screen density.
                cutHeight = DensityConverter.dpToPxInt(page.cutSize, inflater.context)
                cutCount = page.cutCount
                cutType = page.cutType
            }
        }

        companion object {
            private const val KEY_PAGE = "KEY_PAGE"

            /**
             * The page is stored by serialization, so the fragment can be recreated from its
             * arguments with no other state.
             */
            fun newInstance(page: PageData) = PageFragment().apply {
                arguments = Bundle().apply { putSerializable(KEY_PAGE, page) }
            }
        }
    }
}
