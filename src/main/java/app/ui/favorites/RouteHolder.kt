package app.ui.favorites

import hu.hd.jalterix.R
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TabStopSpan
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import app.device.DensityConverter
import app.message.MessageModule
import app.message2.Message2
import app.timetable.Route
import app.ui.binding.HeaderRowBinding
import delegate.BaseItemDelegate
import listing.Item
import text.MarqueeUtils

/**
 * Shared route-row binding; subclasses bind their own model and call bindRoute from bindView.
 */
abstract class RouteHolder<T: Item>() : BaseItemDelegate<T>() {

    override fun getLayoutResId(): Int =
        R.layout.row_icon_text

    /**
     * The clicked view's tag must be an Int, set in the when below; the cast throws if it is null
     * or of another type.
     */
    private fun onReplacementClick(view: View) {
        val key = (view.tag as Int)
        MessageModule.send(Message2(key))
    }

    /**
     * Runs once just before the title is drawn, when lineCount is known, and sets equal top and
     * bottom padding on content while keeping its left and right.
     */
    private class PaddingRunnable(
        private val view: View,
        private val viewBinder: HeaderRowBinding,
        private val multiLinePadding: Int,
        private val singleLinePadding: Int
    ) :
        Runnable {
        override fun run() {
            val padding =
                if (viewBinder.title.lineCount > 1) multiLinePadding else singleLinePadding
            viewBinder.content.setPadding(
                viewBinder.content.paddingLeft,
                padding,
                viewBinder.content.paddingRight,
                padding
            )
        }
    }

    protected fun bindRoute(
        viewBinder: HeaderRowBinding,
        route: Route,
        longNamePrefix: (() -> Spannable?)?,
        longNameScale: Float = 1f
    ) {
        val gravity = if (dialog().isRtl) 3 else -5
        val mainText =
            SpannableStringBuilder().also { builder: SpannableStringBuilder ->
                if (!route.hasShortName()) {
                    // Pads the short name on the left to at least four characters, e.g. "7"
                    // becomes "   7", bold, then a tab so the long name starts at the tab stop.
                    builder.append(
                        route.shortName().padStart(4, ' '),
                        StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    builder.append(("\t"))
                }
                // The prefix lambda may be null or return null or an empty span; nothing is
                // appended in those cases.
                val namePrefix = longNamePrefix?.invoke()
                if (namePrefix?.isNotEmpty() == true) {
                    builder.append(namePrefix)
                }
                builder.append(" ")
                route.longName().also { longName ->
                    builder.append(
                        longName,
                        RelativeSizeSpan(longNameScale),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // One tab stop across the whole text lines up long names in every row that has a
                // short name.
                builder.setSpan(TabStopSpan.Standard(110), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }.let { s ->
                val filter = dialog().searchQuery()?.text
                // With a non-empty search query the spans built above are dropped, because
                // highlight receives only the plain string.
                if (filter.isNullOrEmpty()) s else MarqueeUtils.highlight(s.toString(), filter, viewBinder.title.currentTextColor)
            }

        val multiRowPadding = DensityConverter.dpToPxIntForView(15, viewBinder.title)
        val singleRowPadding = DensityConverter.dpToPxIntForView(12, viewBinder.title)
        // The listener removes itself after the first pre-draw, so each bind registers a fresh one
        // for the new title text.
        OneShotPreDrawListener.add(viewBinder.title, PaddingRunnable(viewBinder.title, viewBinder, singleRowPadding, multiRowPadding))

        viewBinder.imageTop.setImageResource(route.type().iconRes)
        viewBinder.title.bindTitle(mainText, gravity)

        viewBinder.replacementRoot.setOnClickListener(::onReplacementClick)
        viewBinder.activeState.setColorFilter(viewBinder.activeState.context.resources.getColor(route.color().colorRes))
        viewBinder.activeState.visibility = View.VISIBLE

        // Every branch sets the visibility of all replacement views and the end padding, since a
        // recycled row must not keep the previous route's state.
        when {
            // A route with a non-empty replacement list shows the parent-route marker and drops
            // end padding to zero.
            route?.replacements()?.isEmpty() == false -> {
                viewBinder.replacementRoot.visibility = View.VISIBLE
                viewBinder.replacementRoot.setTag(2132017482)
                viewBinder.parentRoute.visibility = View.VISIBLE
                viewBinder.replacement.visibility = View.GONE
                viewBinder.typeVehicle.visibility = View.GONE
                // Hide
                viewBinder.typeVehicle.setImageDrawable(null)
                viewBinder.content.setPaddingRelative(
                    viewBinder.content.paddingStart,
                    viewBinder.content.paddingTop,
                    0,
                    viewBinder.content.paddingBottom
                )
            }
            // A replaced route shows the vehicle icon only when its parent type differs from its
            // own type.
            route.isReplaced() -> {
                viewBinder.replacementRoot.visibility = View.VISIBLE
                viewBinder.replacementRoot.setTag(
                    2132017487
                )
                viewBinder.replacement.visibility = View.VISIBLE
                viewBinder.parentRoute.visibility = View.GONE

                val secondary = (route.typeId() != route.parentTypeId())
                if (secondary) {
                    viewBinder.typeVehicle.visibility = View.VISIBLE
                    viewBinder.typeVehicle.setImageResource(route.parentType().iconRes)
                } else {
                    viewBinder.typeVehicle.visibility = View.GONE
                    // Hide
                    viewBinder.typeVehicle.setImageDrawable(null)
                }
                viewBinder.content.setPaddingRelative(
                    viewBinder.content.paddingStart,
                    viewBinder.content.paddingTop,
                    0,
                    viewBinder.content.paddingBottom
                )
            }
            else -> {
                // With no replacement the tag is cleared and the end padding mirrors the start
                // padding.
                viewBinder.replacementRoot.visibility = View.GONE
                viewBinder.replacementRoot.setTag(null)
                viewBinder.parentRoute.visibility = View.GONE
                viewBinder.replacement.visibility = View.GONE
                viewBinder.typeVehicle.visibility = View.GONE
                // Hide
                viewBinder.typeVehicle.setImageDrawable(null)
                viewBinder.content.setPaddingRelative(
                    viewBinder.content.paddingStart,
                    viewBinder.content.paddingTop,
                    viewBinder.content.paddingStart,
                    viewBinder.content.paddingBottom
                )
            }
        }
    }
}
