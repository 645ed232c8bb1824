/*
 * Shared base for route rows; subclasses call bindRoute from bind. The title is built from the
 * short name, an optional prefix and the long name, then highlighted by the search text. bindRoute
 * also sets the type icon and colour, and picks one of three states for the details, badge, action
 * and bottom icon. Container padding is set once before the next draw, from the text's line count.
 * The details view forwards the Int key stored in its tag as a Message2.
 */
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
import app.model.route.RouteType
import app.message2.Message2
import app.timetable.Route
import app.ui.binding.HeaderRowBinding
import delegates.BaseItemDelegate
import animation.Item
import text.MarqueeUtils

abstract class RouteHolder<T: Item>() : BaseItemDelegate<T>() {

    override val layoutRes: Int get() =
        R.layout.row_icon_text

    /**
     * The tag must hold the Int key set in bindRoute, since it is cast to Int before sending.
     */
    private fun onReplacementClick(view: View) {
        val key = (view.tag as Int)
        MessageModule.send(Message2(key))
    }

    /**
     * Sets equal top and bottom padding on the container once the text has been laid out. It uses
     * the first padding value when the text wraps to more than one line and the second otherwise.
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
                if (viewBinder.text.lineCount > 1) multiLinePadding else singleLinePadding
            viewBinder.container.setPadding(
                viewBinder.container.paddingLeft,
                padding,
                viewBinder.container.paddingRight,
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
        // Both numbers are passed to applyTitle as gravity, chosen by the listener's isRtl flag.
        val gravity = if (listener().isRtl) 3 else -5
        val mainText =
            SpannableStringBuilder().also { builder: SpannableStringBuilder ->
                if (route.hasShortName) {
                    // The short name is padded on the left to four characters and made bold. For
                    // example, "7" becomes "   7" and "M10" becomes " M10", so short names line up
                    // before the tab.
                    builder.append(
                        route.shortName.padStart(4, ' '),
                        StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The tab moves what follows to the tab stop set below, so long names start at
                    // one column whatever the short name's width.
                    builder.append(("\t"))
                }
                // The prefix is built on each bind; a null or empty result adds nothing.
                val namePrefix = longNamePrefix?.invoke()
                if (namePrefix?.isNotEmpty() == true) {
                    builder.append(namePrefix)
                }
                // The space is appended even without a short name or prefix.
                builder.append(" ")
                route.longName.also { longName ->
                    builder.append(
                        longName,
                        RelativeSizeSpan(longNameScale),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // One standard tab stop at 110 pixels covers the whole text.
                builder.setSpan(TabStopSpan.Standard(110), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }.let { s ->
                val filter = listener().searchState?.text
                // With a non-empty search text the built text is replaced. highlight receives the
                // plain string, so the bold, size and tab-stop spans are not passed to it.
                if (filter.isNullOrEmpty()) s else MarqueeUtils.highlight(s.toString(), filter, viewBinder.text.currentTextColor)
            }

        val multiRowPadding = DensityConverter.dpToPxIntForView(15, viewBinder.text)
        val singleRowPadding = DensityConverter.dpToPxIntForView(12, viewBinder.text)
        // OneShotPreDrawListener runs the runnable once, just before the next draw of the text
        // view, when its line count is known, and then removes itself.
        OneShotPreDrawListener.add(viewBinder.text, PaddingRunnable(viewBinder.text, viewBinder, singleRowPadding, multiRowPadding))

        viewBinder.imageTop.setImageResource(route.routeType.iconRes)
        BaseItemDelegate.applyTitle(viewBinder.text, mainText, gravity)

        // The listener is set on every bind; the tag set in the branches below decides which key
        // is sent.
        viewBinder.details.setOnClickListener(::onReplacementClick)
        viewBinder.imageStart.setColorFilter(viewBinder.imageStart.context.resources.getColor(route.routeType.colorRes))
        viewBinder.imageStart.visibility = View.VISIBLE

        when {
            // This is true only for a non-null, non-empty list. Child routes take precedence, so a
            // replacement route with children shows the badge and not the action.
            route.childRouteKeys?.isEmpty() == false -> {
                viewBinder.details.visibility = View.VISIBLE
                viewBinder.details.setTag(2132017482)
                viewBinder.badge.visibility = View.VISIBLE
                viewBinder.action.visibility = View.GONE
                viewBinder.imageBottom.visibility = View.GONE
                // Hide
                viewBinder.imageBottom.setImageDrawable(null)
                // While the details view shows, the end padding is 0; the default branch mirrors
                // the start padding at the end instead.
                viewBinder.container.setPaddingRelative(
                    viewBinder.container.paddingStart,
                    viewBinder.container.paddingTop,
                    0,
                    viewBinder.container.paddingBottom
                )
            }
            // A replacement route shows the icon of the vehicle it runs with only when that differs
            // from its route type.
            route.isReplacement -> {
                viewBinder.details.visibility = View.VISIBLE
                viewBinder.details.setTag(
                    2132017487
                )
                viewBinder.action.visibility = View.VISIBLE
                viewBinder.badge.visibility = View.GONE

                val secondary = (route.type != route.typeVehicle)
                if (secondary) {
                    viewBinder.imageBottom.visibility = View.VISIBLE
                    // The bottom icon is looked up by the vehicle type id, not by the route's own
                    // type.
                    viewBinder.imageBottom.setImageResource(RouteType.getByTypeId(route.typeVehicle).iconRes)
                } else {
                    viewBinder.imageBottom.visibility = View.GONE
                    // Hide
                    viewBinder.imageBottom.setImageDrawable(null)
                }
                viewBinder.container.setPaddingRelative(
                    viewBinder.container.paddingStart,
                    viewBinder.container.paddingTop,
                    0,
                    viewBinder.container.paddingBottom
                )
            }
            else -> {
                viewBinder.details.visibility = View.GONE
                viewBinder.details.setTag(null)
                viewBinder.badge.visibility = View.GONE
                viewBinder.action.visibility = View.GONE
                viewBinder.imageBottom.visibility = View.GONE
                // Hide
                viewBinder.imageBottom.setImageDrawable(null)
                viewBinder.container.setPaddingRelative(
                    viewBinder.container.paddingStart,
                    viewBinder.container.paddingTop,
                    viewBinder.container.paddingStart,
                    viewBinder.container.paddingBottom
                )
            }
        }
    }
}
