package app.ui.favorites

import hu.hd.jalterix.R
import android.text.SpannableStringBuilder
import android.view.View
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.RecyclerRowBinding
import app.agency.AgencyKeyLink
import delegates.BaseItemDelegate
import hu.hd.jalterix.modul.gtfs.favorites.model.items.StopGroupFavorite
import hu.hd.jalterix.modul.gtfs.model.StopGroupByPlaceWithoutStops
import text.MarqueeUtils

/**
 * Megálló csoport település szerint, megállók nélkül.
 *
 * Megjelenési logika:
 * - Cím: a csoport neve; ha ugyanaz mint a település neve, zárójelben a megálló típusa
 *   (egyetlen járattípusnál annak neve, egyébként a megálló felirat).
 * - Szöveg: tagek • elválasztó szerint:
 *   - Ha a település neve ≠ csoport neve: a település neve.
 *   - Ha 1 ügynökség van: az ügynökség neve. Ha több: a számuk.
 *   - Ha a csoport mérete > 1 és a nevek eltérnek: a megállók száma.
 *   - Ha vannak vonalak: a vonalak száma.
 *   - Ha nincs forgalom: "Nincs használatban".
 */
class StopGroupPlaceDelegate : BaseItemDelegate<StopGroupByPlaceWithoutStops>() {

    override val layoutRes: Int
        get() = R.layout.item_stop_group_place

    override fun bind(
        item: StopGroupByPlaceWithoutStops,
        view: View,
        metadata: ItemMetadata
    ) {
        val binding = RecyclerRowBinding.bind(view)
        bindSwipe(binding, metadata)

        val resources = binding.root.resources

        // Compact mode passes 3 and the normal layout passes -5 to applyTitle; every delegate here
        // uses the same pair, so change them together.
        val strategy = if (listener().isCompactMode()) {
            3
        } else {
            -5
        }

        val stopGroup = item.stopGroup
        val placeParent = item.placeParent
        val relatedRoutes = stopGroup.relatedRoutes?.asRouteList()
        // Agencies are keyed by parentID and deduplicated, so sub-agencies that share a parent are
        // counted once in agencyCount.
        val agencyIds = stopGroup.agencies?.agencies()?.map { it.parentID }?.distinct()
        val agencies = agencyIds?.let { AgencyKeyLink.agenciesByIds(it)?.agencyList() }
        val routeTypes = relatedRoutes?.map { it.routeType }?.distinct()

        val placeName = placeParent.name
        val groupName = item.stopName
        val rawTitle: CharSequence = groupName
        val stopGroupSize = stopGroup.size
        val agencyCount = agencies?.size ?: 0
        val routeTypeCount = routeTypes?.size ?: 0
        val relatedRouteCount = relatedRoutes?.size ?: 0
        val totalFrequency = item.stopsFrequency

        // Nincs forgalom → "Nincs használatban"
        val statusText = totalFrequency == 0

        // Keresési kiemelés
        val searchTerm = listener().searchState?.text
        val displayTitle = if (searchTerm.isNullOrEmpty()) {
            rawTitle
        } else {
            MarqueeUtils.highlight(groupName, searchTerm, binding.titleText.currentTextColor)
        }

        // Állapotikon a forgalom szerint
        val trailingIcon = if (totalFrequency > 0) R.drawable.ic_emoji_smile else R.drawable.ic_map_marker_stroke

        // Build title — append the stop type in parentheses when the group name matches the place name
        val subtitleBuilder = SpannableStringBuilder()
        subtitleBuilder.append(displayTitle)
        // Only when the group name equals the place name is the stop type added, because the place
        // name is then left out of the detail line and the title alone would be ambiguous.
        if (groupName == placeName) {
            subtitleBuilder.append(" (")
            val typeRes = if (routeTypeCount == 1) {
                // The !! holds because routeTypeCount is 1 only when routeTypes is non-null with
                // exactly one element.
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
            // Ha a csoport neve ≠ place neve, kijelezzük a település nevét
            if (groupName != placeName) {
                add(placeName)
            }
            // A single agency shows its name; two or more show a count such as "3 agencies"; zero
            // shows nothing.
            if (agencyCount == 1) {
                // agencyCount is 1 only when agencies is non-null, so the !! cannot fail here.
                add(agencies!!.first().name)
            } else if (agencyCount > 1) {
                add("$agencyCount ${resources.getString(R.string.agencies).lowercase()}")
            }
            // stopGroupSize csak ha több mint 1 ÉS nem egyezik a felső címmel
            if (stopGroupSize > 1 && groupName != placeName) {
                add("$stopGroupSize ${resources.getString(R.string.stop).lowercase()}")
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
        val anchorView = binding.divider
        clickTarget.setOnClickListener { openStopGroup(this, item, it) }
        // The swipe favorite is keyed by the group ID, so swiping stores the whole group rather
        // than a single stop.
        setupCustomSwipe(clickTarget, anchorView, StopGroupFavorite(stopGroup.groupID))
    }

    private fun openStopGroup(delegate: StopGroupPlaceDelegate, item: StopGroupByPlaceWithoutStops, view: View) {
        delegate.listener().onStopGroupSelected(item.stopGroup)
    }
}
