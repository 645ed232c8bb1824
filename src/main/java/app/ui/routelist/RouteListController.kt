/*
 * Wraps a RecyclerView with a module adapter whose row delegates all share one Callbacks object.
 * Through it rows read location, selection, search and layout state and report clicks back.
 * setItems animates the first fill of an empty list, then scrolls to the top if the list was empty
 * or moveToFirst is set. It shows the sibling fast scroller only from 15 rows up. reloadItems can
 * clear first and defer onLoad until the adapter reports the removal.
 */
package app.ui.routelist

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.timetable.Route
import app.ui.favorites.AgencyDelegate
import app.ui.favorites.ContactDelegate
import app.ui.favorites.FavoriteRouteHolder
import app.ui.favorites.HeightHolder
import app.ui.favorites.IconTextHolder
import app.ui.favorites.PlaceCoverageDelegate
import app.ui.favorites.PlaceDelegate
import app.ui.favorites.PlaceHolder
import app.ui.favorites.StopGroupPlaceDelegate
import app.ui.favorites.StopGroupPlaceWithStopsDelegate
import app.ui.favorites.StopGroupHolder
import app.ui.favorites.StopRouteHolder
import delegates.BaseItemDelegate
import contact.ContactItem
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Agency
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroup
import hu.hd.jalterix.view.recyclerview.fastscroll.FastScroller
import animation.Item
import modules.adapter.ModuleAdapterBuilder
import modules.adapter.ModuleAdapterBuilder.ModuleRegistry
import app.search.SearchQuery
import java.util.Locale

class RouteListController(
        private val recycler: RecyclerView,
        private val callback: Callbacks,
        dslBuilder: (ModuleRegistry.() -> Unit)? = null
) {
    /**
     * Members with bodies have defaults; an implementer must supply the location, selection,
     * search, popup and selection-handler members.
     */
    interface Callbacks {
        fun onRetry() {

        }

        val currentLatLng: Pair<Double, Double>?
        fun getSelectedStopGroup(): Pair<StopGroup, String?>?

        fun getSelectedPlace(): Place?

        /** the search whose text the rows highlight */
        val searchState: SearchQuery?

        /** a row's menu opens or closes */
        fun onPopupShowing(showing: Boolean)

        fun onStopGroupSelected(stopGroup: StopGroup)

        fun onPlaceSelected(place: Place)

        fun onAgencySelected(agency: Agency)

        fun onAgencyContactSelected(agency: Agency, element: ContactItem)

        fun onRouteSelected(route: Route, withLatLng: Pair<Double, Double>?)

        val isEmpty: Boolean
            get() = false

        val isHeaderVisible: Boolean
            get() = false

        /** rows keep their titles short */
        fun isCompactMode(): Boolean = false

        /** rows show their distance from [currentLatLng] */
        fun isLocationAvailable(): Boolean = currentLatLng != null

        /**
         * Derived from the default locale on each read, not from the view's own layout direction.
         */
        val isRtl: Boolean
            get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    companion object {
        /**
         * Registers the built-in delegates, then runs the caller's DSL so it can add entries, and
         * only then sets the callback on every registered delegate, including those the DSL added.
         * A delegate that is not a BaseItemDelegate makes the cast throw.
         */
        private fun buildItems(
                dslBuilder: (ModuleRegistry.() -> Unit)?,
                controller: RouteListController,
                registry: ModuleRegistry) {
            registry.apply {
                moduleMap.set(IconTextHolder())
                moduleMap.set(PlaceHolder())
                moduleMap.set(HeightHolder())
                moduleMap.set(PlaceDelegate())
                moduleMap.set(StopGroupPlaceWithStopsDelegate())
                moduleMap.set(StopGroupPlaceDelegate())
                moduleMap.set(StopGroupHolder())
                moduleMap.set(FavoriteRouteHolder())
                moduleMap.set(StopRouteHolder())
                moduleMap.set(AgencyDelegate())
                moduleMap.set(ContactDelegate())
                moduleMap.set(PlaceCoverageDelegate())
            }

            dslBuilder?.invoke(registry)

            registry.apply {
                moduleMap.forEach({ (_, holderDelegate) ->
                    (holderDelegate as BaseItemDelegate<*>).callbacks = controller.callback
                })
            }
        }

        /**
         * Example: a previous count of 0 scrolls to the top even when preset is false, while a
         * previous count of 8 with preset false keeps the scroll position. The recycler must have
         * a layout manager, or !! throws.
         */
        private fun onItemsUpdated(previousItemCount: Int, preset: Boolean, controller: RouteListController, afterLoaded: (() -> Unit)?) {
            if (previousItemCount == 0 || preset) {
                val lm = controller.recycler.layoutManager!!
                lm.scrollToPosition(0)
            }

            controller.fastScroller?.apply {
                visibility = when (controller.adapter.itemCount >= 15) {
                    true -> View.VISIBLE
                    else -> View.GONE
                }
            }

            if (afterLoaded != null) {
                afterLoaded()
            }
        }
    }

    /**
     * Looked up on the recycler's parent, which must be a non-null View or the cast throws;
     * without a fastScroller id it stays null and every scroller step is skipped.
     */
    private val fastScroller: FastScroller? = (recycler.parent as View).findViewById(R.id.fastScroller)

    private val adapter = ModuleAdapterBuilder(recycler) {
        buildItems(dslBuilder, this@RouteListController, this)
    }

    /**
     * With an already empty adapter or preClean false, onLoad runs at once; otherwise onLoad waits
     * for the removal event caused by clearItems.
     */
    fun reloadItems(preClean: Boolean, onLoad: () -> Unit) {
        fastScroller?.visibility = View.GONE

        when (adapter.itemCount == 0 || !preClean) {
            true -> onLoad()
            else -> {
                //Wait for cleared
                adapter.registerObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                        // Unregisters first, so later removals do not run onLoad again.
                        adapter.unregisterObserver(this)
                        onLoad()
                    }
                })
                // The observer is registered before this call, so a removal notified during the
                // clear is still caught.
                clearItems()
            }
        }
    }

    fun clearItems() {
        adapter.clear()
    }

    fun setItems(items: List<Item>, moveToFirst: Boolean = true, onAfter: (() -> Unit)? = null) {
        val previousItemCount = adapter.itemCount
        if (previousItemCount == 0) {
            recycler.scheduleLayoutAnimation()
        }
        // previousItemCount was captured before the update, so onItemsUpdated compares against the
        // old count once the adapter finishes.
        adapter.setItems(items, {
            onItemsUpdated(previousItemCount, moveToFirst, this, onAfter)
        })
    }

    fun setFilter(filter: String?) {
        adapter.setFilter(filter)
    }
}
