/*
 * Binds a place row. Compact mode picks the title strategy, the name is highlighted for a search
 * term, and a trailing icon marks whether the place has any frequency. The second row shows
 * distance and bearing only when location is available and both values can be computed from the
 * place and the listener's current position. The header opens the place and carries the swipe
 * setup keyed by a PlaceFavorite.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import android.view.View
import app.device2.GeoMath
import app.maps.MapProvider
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.TwoRowItemBinding
import delegates.BaseItemDelegate
import hu.hd.jalterix.modul.gtfs.favorites.model.items.PlaceFavorite
import hu.hd.jalterix.modul.gtfs.model.Place
import text.MarqueeUtils

/**
 * Place row with the highlighted name, a status icon and, when a location is available,
 * the distance and bearing from the current position.
 */
class PlaceDelegate : BaseItemDelegate<Place>() {

    override val layoutRes: Int
        get() = R.layout.item_two_row

    override fun bind(
        item: Place,
        view: View,
        metadata: ItemMetadata
    ) {

        val binding = TwoRowItemBinding.bind(view)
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

        // Status icon by frequency
        val trailingIcon = if (item.frequency > 0) {
            // Any frequency above zero counts as used; zero or less shows the unused icon.
            R.drawable.ic_place_used
        } else {
            R.drawable.ic_place_unused
        }

        binding.trailingIcon.setImageResource(trailingIcon)

        if (!listener().isLocationAvailable()) {
            // Rows are recycled, so hiding the second row also resets the rotation and text left
            // over from an earlier bind.
            binding.secondRow.visibility = View.GONE
            binding.backIcon.rotation = 0f
            binding.footerText.text = null
        } else {
            val location = item.latLng.let { MapProvider.createLocation(it.first, it.second) }
            // The current position may be null; the distance and bearing results are then checked
            // for null together.
            val navigation = listener().currentLatLng?.let { MapProvider.createLocation(it.first, it.second) }
            val distance = GeoMath.distanceBetween(location, navigation)
            val bearing = GeoMath.bearingBetween(location, navigation)

            if (distance == null || bearing == null) {
                binding.secondRow.visibility = View.GONE
                binding.backIcon.rotation = 0f
                binding.footerText.text = null
            } else {
                // The bearing is applied directly as the back icon's rotation.
                binding.backIcon.rotation = bearing

                binding.footerText.text = GeoMath.formatDistance(distance, true, true)
                binding.secondRow.visibility = View.VISIBLE
            }
        }

        val clickTarget = binding.headerLayout
        clickTarget.setOnClickListener(View.OnClickListener { openPlace(this, item, it) })
        setupCustomSwipe(clickTarget, binding.divider, PlaceFavorite(item.id))
    }

    private fun openPlace(delegate: PlaceDelegate, item: Place, view: View) {
        delegate.listener().onPlaceSelected(item)
    }
}
