package app.ui.favorites

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import app.swipe.Metadata as ItemMetadata
import app.timetable.RouteSegment
import app.ui.binding.HeaderRowBinding

class StopRouteHolder : RouteHolder<RouteSegment>() {

    /**
     * Returns the favourite's label (the stop group or place it was saved at) plus a newline, bold
     * and scaled by f, so the long name falls to the next line; returns null for an empty label so
     * no prefix is added.
     */
    private fun buildLongName(segment: RouteSegment, f: Float): Spannable? {
        val groupName = segment.favorite.title()
        if (groupName.isNotEmpty()) {
            return SpannableStringBuilder(groupName).also { builder: SpannableStringBuilder ->
                builder.append('\n')
                builder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.setSpan(
                    RelativeSizeSpan(f),
                    0,
                    builder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } else {
            return null
        }
    }

    override fun bind(model: RouteSegment, rootView: View, metadata: ItemMetadata) {
        val binding = HeaderRowBinding.bind(rootView)
        bindSwipe(binding, metadata)

        // The same 0.85 scale is used for the group prefix and the long name so both lines match
        // in size.
        bindRoute(binding, model.route, { buildLongName(model, 0.85f) }, 0.85f)

        // Passes the favourite's remembered location so the route opens there, not just the route.
        binding.container.setOnClickListener {
            listener().onRouteSelected(model.route, model.favorite.getLatLngPair())
        }

        setupCustomSwipe(binding.container, binding.divider, model.favorite)
    }
}
