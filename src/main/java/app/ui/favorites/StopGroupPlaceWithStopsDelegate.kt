/*
 * Binds one place row that aggregates several stop groups with their stops. Agency ids and route
 * ids are collected from all groups, deduplicated and resolved through AgencyKeyLink, while stop
 * counts and frequencies are summed over every stop. The title is the first stop of the first
 * group, and the details are joined with a bullet separator. Clicking and the swipe setup both use
 * only the first group, so the item needs at least one group whose first entry has a stop, or
 * first() throws.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import android.text.SpannableStringBuilder
import android.view.View
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.RecyclerRowBinding
import app.agency.AgencyKeyLink
import delegates.BaseItemDelegate
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.modul.gtfs.model.StopGroupByPlaceWithStops
import text.MarqueeUtils

/**
 * Megálló csoportok település szerint, megállókkal együtt.
 *
 * Megjelenési logika:
 * - Cím: az első csoport első megállójának neve; ha ugyanaz mint a település neve,
 *   zárójelben a megálló típusa.
 * - Szöveg: az ügynökségek, megállók, vonalak és a forgalom az összes csoportból összesítve,
 *   • elválasztóval.
 */
class StopGroupPlaceWithStopsDelegate : BaseItemDelegate<StopGroupByPlaceWithStops>() {

    override val layoutRes: Int
        get() = R.layout.item_stop_group_place

    override fun bind(
        item: StopGroupByPlaceWithStops,
        view: View,
        metadata: ItemMetadata
    ) {
        val binding = RecyclerRowBinding.bind(view)
        bindSwipe(binding, metadata)

        val resources = binding.root.resources

        val strategy = if (listener().isCompactMode()) {
            3
        } else {
            -5
        }

        val placeParent = item.placeParent
        val stopGroups = item.stopGroup
        val agencyIds = stopGroups.mapNotNull { it.stopGroup.agencies?.agencies()?.map { a -> a.parentID } }
        // Ids are flattened and deduplicated before lookup, so an agency shared by groups counts
        // once; groups with ids [A, B] and [B] give two agencies.
        val agencies = AgencyKeyLink.agenciesByIds(agencyIds.flatten().distinct()).agencyList()
        val relatedRoutes = stopGroups.mapNotNull { it.stopGroup.relatedRoutes?.routeIds() }
        // This is null when no group has related routes, which makes the route count zero and
        // routeTypes null.
        val relatedRoutesFlat = if (relatedRoutes.any()) relatedRoutes.flatten().distinct() else null
        val relatedRoutesList = relatedRoutesFlat?.let { AgencyKeyLink.routesByIds(it) }
        val routeTypes = relatedRoutesList?.map { it.routeType }?.distinct()

        val placeName = placeParent.name
        val firstStopGroup = stopGroups.first()
        val stopGroup = firstStopGroup.stopGroup
        val stopName = firstStopGroup.stops.first().stopName
        val rawTitle: CharSequence = stopName
        // Stops are summed per group, not deduplicated: groups with 2 and 1 stops give 3.
        val stopsSize = stopGroups.sumOf { it.stops.size }
        val relatedRouteCount = relatedRoutesList?.size ?: 0
        val routeTypeCount = routeTypes?.size ?: 0
        val agencyCount = agencies.size
        val totalFrequency = stopGroups.sumOf { it.stops.sumOf { s -> s.frequency } }

        // A total frequency of zero across all stops adds the fixed unused label at the end of the
        // details.
        val statusText = totalFrequency == 0

        // Keresési kiemelés
        val searchTerm = listener().searchState?.text
        val displayTitle = if (searchTerm.isNullOrEmpty()) {
            rawTitle
        } else {
            MarqueeUtils.highlight(stopName, searchTerm, binding.titleText.currentTextColor)
        }

        // Állapotikon a forgalom szerint
        val trailingIcon = if (totalFrequency > 0) R.drawable.ic_emoji_smile else R.drawable.ic_map_marker_stroke

        // Build title — append the stop type in parentheses when the stop name matches the place name
        val subtitleBuilder = SpannableStringBuilder()
        subtitleBuilder.append(displayTitle)
        // When the stop name equals the place name, the stop type is appended in parentheses so
        // the title is not just the place name again.
        if (stopName == placeName) {
            subtitleBuilder.append(" (")
            // Only a single distinct route type supplies its own stop name; zero or several types
            // fall back to the generic stop string. The !! holds because a count of 1 needs a
            // non-null list.
            val typeRes = if (routeTypeCount == 1) {
                routeTypes!!.first().stopNaturalNameRes
            } else {
                R.string.stop
            }
            subtitleBuilder.append(resources.getString(typeRes).lowercase())
            subtitleBuilder.append(")")
        }
        BaseItemDelegate.applyTitle(binding.titleText, subtitleBuilder, strategy)

        // Részletek • elválasztóval
        binding.subtitleText.text = buildList {
            // The place name is listed only when it is not already the title.
            if (stopName != placeName) {
                add(placeName)
            }
            if (agencyCount == 1) {
                add(agencies.first().name)
            } else if (agencyCount > 1) {
                add("$agencyCount ${resources.getString(R.string.agencies).lowercase()}")
            }
            // For example, 3 stops under a title that differs from the place name add "3 " plus
            // the lowercased stop string; a single stop adds nothing.
            if (stopsSize > 1 && stopName != placeName) {
                add("$stopsSize ${resources.getString(R.string.stop).lowercase()}")
            }
            if (relatedRouteCount > 0) {
                add("$relatedRouteCount ${resources.getString(R.string.line).lowercase()}")
            }
            if (statusText) {
                add("Nincs használatban")
            }
        }.joinToString("  •  ")

        // Állapotikon beállítása
        binding.iconImage.setImageResource(trailingIcon)

        val clickTarget = binding.contentLayout
        // Clicks open only the first stop group, the same group whose groupID keys the swipe
        // favorite.
        clickTarget.setOnClickListener { openStopGroup(this, stopGroup, it) }
        setupCustomSwipe(clickTarget, binding.divider, StopGroupFavorite(stopGroup.groupID))
    }

    private fun openStopGroup(delegate: StopGroupPlaceWithStopsDelegate, item: StopGroup, view: View) {
        delegate.listener().onStopGroupSelected(item)
    }
}
