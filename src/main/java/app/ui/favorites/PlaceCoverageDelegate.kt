/*
 * Binds a place coverage card. The listener's compact mode picks the strategy passed to
 * applyTitle, and the name is highlighted when a search term is set. The footer shows the coverage
 * as a rounded number followed by a smaller percent sign.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.CardItemBinding2
import delegates.BaseItemDelegate
import hu.hd.jalterix.modul.gtfs.model.PlaceCoverage
import math.InterpolatorUtils
import text.MarqueeUtils

class PlaceCoverageDelegate : BaseItemDelegate<PlaceCoverage>() {

    override val layoutRes: Int
        get() = R.layout.item_card_two_rows

    override fun bind(
        item: PlaceCoverage,
        view: View,
        metadata: ItemMetadata
    ) {

        val binding = CardItemBinding2.bind(view)
        bindSwipe(binding, metadata)

        val strategy = if (listener().isCompactMode()) {
            3
        } else {
            -5
        }

        val highlight = listener().searchState?.text

        val title = item.name

        val displayTitle = if (highlight.isNullOrEmpty()) {
            title
        } else {
            MarqueeUtils.highlight(title, highlight, binding.titleText.currentTextColor)
        }
        BaseItemDelegate.applyTitle(binding.titleText, displayTitle, strategy)

        val value = SpannableStringBuilder()
        // Coverage is rounded by InterpolatorUtils before it is turned into text.
        value.append(InterpolatorUtils.round(item.coverage).toString())
        // The percent sign is drawn at 0.75 of the number's text size.
        value.append(" %", RelativeSizeSpan(0.75F), 33)
        binding.footerText.setText(value, TextView.BufferType.SPANNABLE)
    }
}
