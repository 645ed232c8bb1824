/*
 * Binds an agency to an icon row. The logo comes from an embedded base64 image, then from a
 * favicon URL, and finally from a fixed bus drawable. Each successful load stores a tag on the
 * icon view, so rebinding the same agency from the same source skips reloading. The name and long
 * name get optional search highlighting from the listener's search state. The header opens the
 * agency on click and carries the swipe setup, keyed by an AgencyFavorite for the agency id.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import android.util.Base64
import android.view.View
import android.widget.TextView
import app.crash.CrashReporter
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.IconRowBinding
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import delegates.BaseItemDelegate
import hu.hd.jalterix.modul.gtfs.favorites.model.items.AgencyFavorite
import hu.hd.jalterix.modul.gtfs.model.Agency
import text.MarqueeUtils

class AgencyDelegate : BaseItemDelegate<Agency>() {

    override val layoutRes: Int
        get() = R.layout.item_icon_row

    override fun bind(
        item: Agency,
        view: View,
        metadata: ItemMetadata
    ) {
        val binding = IconRowBinding.bind(view)
        bindSwipe(binding, metadata)

        // ── Agency logo loading ────────────────
        // Tries base64-embedded icon first, falls back to favicon URL
        if (!loadBase64Logo(item, binding) && !loadLogoUrl(item, binding)) {
            // Clearing the tag means the next successful load for this recycled view never matches
            // a stale tag, so it always reaches Glide.
            binding.leftIcon.setImageResource(R.drawable.ic_bus)
            binding.leftIcon.tag = null
        }

        val highlighter = listener().searchState?.text

        // The agency's name goes to the title view and its long name to the subtitle view.
        val subtitleText = item.name
        setHighlightedText(binding.titleText, highlighter, subtitleText)

        val titleText = item.longName
        setHighlightedText(binding.subtitleText, highlighter, titleText)

        binding.headerLayout.setOnClickListener { openAgency(this, item, it) }
        val customSwipeActionButton = binding.headerLayout
        val customSwipeTheActiveVisibleView = binding.divider
        setupCustomSwipe(customSwipeActionButton, customSwipeTheActiveVisibleView, AgencyFavorite(item.id))
    }

    private fun openAgency(delegate: AgencyDelegate, item: Agency, view: View) {
        delegate.listener().onAgencySelected(item)
    }

    /**
     * Decodes the base64 data after `base64,` in the agency's icon150 field and loads it into [binding].
     *
     * @return true if the icon is set, false otherwise.
     */
    private fun loadBase64Logo(agency: Agency, binding: IconRowBinding): Boolean {
        try {
            val icon150 = agency.icon_150
            if (icon150.isNullOrEmpty()) return false

            // Tags pair the agency id with the source. For example, id 42 gives "42_1" here and
            // "42_2" on the URL path, so switching the source for the same agency still reloads.
            val tag = buildImageTag(agency, 1)
            if (tag != binding.leftIcon.tag) {
                // If "base64," is absent, the whole field is decoded. An invalid payload makes
                // decode throw, which is reported and returns false, so the URL path runs next.
                val encodeString = icon150.substringAfter("base64,")
                val bytes = Base64.decode(encodeString, Base64.NO_WRAP)
                Glide.with(binding.leftIcon)
                    .load(bytes)
                    .into(binding.leftIcon)
            }
            // The tag is written after the check whether or not Glide ran, so an unchanged tag
            // simply stays in place.
            binding.leftIcon.tag = tag
            return true
        } catch (e: Exception) {
            CrashReporter.report(e)
            return false
        }
    }

    private fun loadLogoUrl(agency: Agency, binding: IconRowBinding): Boolean {
        try {
            val url = agency.faviconUrl
            if (url.isNullOrEmpty()) return false

            val tag = buildImageTag(agency, 2)
            // Matching tags mean this view already shows this agency's favicon, so the request is
            // skipped but the method still reports success.
            if (tag != binding.leftIcon.tag) {
                Glide.with(binding.leftIcon)
                    .load(url)
                    .into(binding.leftIcon)
                binding.leftIcon.tag = tag
            }
            return true
        } catch (_: Exception) {
            return false
        }
    }

    private fun buildImageTag(agency: Agency, version: Int): String {
        return "${agency.id}_$version"
    }

    private fun setHighlightedText(textView: MaterialTextView, highlight: String?, text: String) {
        // A null or empty search term leaves the text plain; otherwise matches are highlighted in
        // the view's current text color.
        val preparedText = if (highlight.isNullOrEmpty()) {
            text
        } else {
            MarqueeUtils.highlight(text, highlight, textView.currentTextColor)
        }
        textView.setText(preparedText, TextView.BufferType.SPANNABLE)
    }

}
