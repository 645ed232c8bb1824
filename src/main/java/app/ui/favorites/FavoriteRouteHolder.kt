/*
 * Binds a favourite route row. The route is drawn by bindRoute without a prefix, and a tap opens
 * it with no location. A RouteFavorite is built from the route key plus the listener's current
 * stop group or place, and is handed to the custom swipe.
 */
package app.ui.favorites

import android.view.View
import app.swipe.Metadata as ItemMetadata
import app.timetable.Route
import app.ui.binding.HeaderRowBinding
import hu.hd.jalterix.modul.gtfs.favorites.model.cache.LabelCache
import hu.hd.jalterix.modul.gtfs.favorites.model.cache.LatLngCache
import hu.hd.jalterix.modul.gtfs.favorites.model.items.RouteFavorite

class FavoriteRouteHolder : RouteHolder<Route>() {

    private fun applyLabel(s: String?, c: LabelCache) {
        c.title = (s ?: "")
    }

    override fun bind(model: Route, rootView: View, metadata: ItemMetadata) {
        val binding = HeaderRowBinding.bind(rootView)
        bindSwipe(binding, metadata)
        bindRoute(binding, model, null)

        val lastSelectedStopGroupPair = listener().getSelectedStopGroup()
        val lastChosenPlace = listener().getSelectedPlace()
        // A selected stop group wins over a selected place for both location and label. When
        // neither is set, both are null and the label becomes an empty title.
        val location = lastSelectedStopGroupPair?.first?.centerLatLng ?: lastChosenPlace?.latLng
        val label: String? = lastSelectedStopGroupPair?.second ?: lastChosenPlace?.name
        RouteFavorite(
            model.key,
            location?.let { with(LatLngCache) { it.fromPair() } }).also {
            it.applyToLabelCache { applyLabel(label, this) }
            binding.container.setOnClickListener {
                listener().onRouteSelected(model, null)
            }
            setupCustomSwipe(binding.container, binding.divider, it)
        }
    }
}
