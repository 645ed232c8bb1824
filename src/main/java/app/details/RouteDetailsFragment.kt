/*
 * Shows one trip's departures stop by stop in a bottom sheet. onCreateView reads a provider key
 * and a trip id from the arguments, or from saved state if they are missing, and loads the trip.
 * buildTrips then pairs each stop time with a stop of the trip's direction. The result fills the
 * header, the departure list, the feature grid and the description, and a banner ad moves with the
 * scroll. selectedStop, trips and hasMultipleStops are set only once onCreateView gets past its
 * early dismiss paths, and the list adapter's callbacks read them when called. onSaveInstanceState
 * writes back the same two keys that newInstance sets.
 */
package app.details

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.core.util.Pair
import androidx.core.widget.NestedScrollView
import com.google.android.gms.ads.AdView
import ads.BannerAdPresenter
import adbase.AdController
import app.adapter.departures.ItemListBase
import app.adapter.departures.TripMarkAdapter
import app.crash.CrashReporter
import app.device.DensityConverter
import app.gtfs.TripDetailsManager
import app.model.route.RouteDetailsAction
import app.model.route.RouteFeature
import app.notifier.MoreOptionsNotifier
import app.route.provider.RouteProvider
import app.sheet.SheetDialogFragment
import app.timetable.Direction
import app.timetable.GroupedStop
import app.timetable.StopAsPayload
import app.timetable.StopTime
import app.timetable.TripInfo
import app.ui.binding.GridScreenBinding
import app.ui.util.ToastHelper
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.main.RouteDetailsActivity
import hu.hd.jalterix.modul.report.FlowHelper
import stops.item.TripDepartureItem
import java.util.Locale

class RouteDetailsFragment : SheetDialogFragment<RouteDetailsActivity, GridScreenBinding>() {

    private lateinit var selectedStop: GroupedStop
    private lateinit var providerKey:String
    private lateinit var tripInfo:TripInfo
    private lateinit var trips: List<TripDepartureItem>
    private var hasMultipleStops = false
    /**
     * binding.adView is read on first use, so adHelper must not be touched before onCreateView
     * inflates the binding.
     */
    private val adHelper: BannerAdPresenter by lazy {
        BannerAdPresenter(
            lifecycle = this,
            bannerView = binding.adView,
            bannerId = R.string.banner_trip_details
        )
    }


    /**
     * Searches the direction only from the last matched index, so stops are matched in forward
     * order. The search includes that index, so for direction keys [10,20,30] and stop times
     * [10,20,20], both 20s map to index 1. A stop time whose key is not found is reported and
     * skipped, and lastPos stays unchanged.
     */
    @Throws(NullPointerException::class)
    private fun buildTrips(direction: Direction, items: List<StopTime>): List<TripDepartureItem> {
        val stopIDs = items
        var lastPos = 0
        val tripsResult = ArrayList<TripDepartureItem>()

        stopIDs.forEach { schedule ->
            try {
                // Throws when the key is absent from lastPos onward; the catch below drops just
                // this item.
                val stopWithIndex = findStopWithIndex(direction.stops, lastPos, schedule.getStopKey())
                tripsResult.add(TripDepartureItem(stopWithIndex.first!!, schedule!!))
                lastPos = stopWithIndex.second!!
            } catch (e: NullPointerException) {
                CrashReporter.report(e)
            }
        }

        return tripsResult
    }

    /**
     * Scans from lastPos inclusive and returns the first stop with an equal key, with its index.
     * If lastPos is at or past the end, the loop is empty and it throws at once.
     */
    @Throws(NullPointerException::class)
    private fun findStopWithIndex(stopLisk: List<GroupedStop>, lastPos: Int, stopKey: Int): Pair<GroupedStop, Int> {
        for (i in lastPos until stopLisk.size) {
            val stop = stopLisk[i]
            if (stopKey == stop.stopKey) return Pair(stop, i)
        }
        throw NullPointerException("Missing stop in the direction list == '$stopKey'. Pls check and fix it!")
    }

    /**
     * Null or empty text hides the view instead of showing a blank line.
     */
    private fun showDescription( descriptions:String?){
        if(descriptions.isNullOrEmpty()) {
            binding.tvCount.visibility = View.GONE
        } else {
            binding.tvCount.text = descriptions
            binding.tvCount.visibility = View.VISIBLE
        }
    }

    /**
     * The secondary line is the optional formatted departure, then a space, then
     * effectiveDepartureTime. schedule.first() throws on an empty schedule, which reaches the
     * catch in onCreateView. The title prefers the first trip's description, then its stop name
     * with a suffix, and falls back to "-".
     */
    private fun updateHeader() {
        imageViewView.setImageResource(R.drawable.clock)
        imageViewView.setColorFilter(resources.getColor(R.color.windowBackgroundWhite), PorterDuff.Mode.SRC_ATOP)

        val schedule = tripInfo.schedule!!
        val firstAppearance = schedule.first()
        val stopTime = firstAppearance.effectiveDepartureTime
        val time = if (firstAppearance.isDepartingNow) {  ""
        } else {
            (if (firstAppearance.getRealtime()) firstAppearance.formatPredictedDeparture() else firstAppearance.formatScheduledDeparture())
        }

        secondaryTextView.animateTextDelayed(time + (if("" != time) " " else "") + stopTime, 0)


        val trip = trips.firstOrNull()

        val descriptions = trip?.tripDeparture?.getDescription()
        val stopNameFromTrip = trip?.stop?.stopName
        val stopPlaceFromTrip = trip?.stop?.placeParent?.name

        // True once two or more trips carry a parent place id. It only decides whether the place
        // name prefixes the stop name in the title.
        val multiStop = trips.mapNotNull { it.stop?.placeParent?.id }.let {
            it.size > 1
        }

        if (trip != null && !descriptions.isNullOrEmpty())
            showTitleText( descriptions)
        else if (trip != null && !stopNameFromTrip.isNullOrEmpty() )
            showTitleWithSuffix(if (multiStop) "${stopPlaceFromTrip}, ${stopNameFromTrip}" else stopNameFromTrip)
        else
            primaryTextView.animateTextDelayed("-", 0)

    }

    private fun showTitleText(s: String) {

        primaryTextView.animateTextDelayed(s, 0)
    }
    private fun showTitleWithSuffix(s: String?) {

        // Locale.ROOT keeps the lowercase form of the suffix the same whatever the device language
        // is.
        primaryTextView.animateTextDelayed("$s ${getString(R.string.detail_sheet_title_suffix).lowercase(Locale.ROOT)}", 0)
    }

    /**
     * Null or empty feature lists hide the grid.
     */
    private fun showMarkers(markers: List<RouteFeature>?) {
        if (markers.isNullOrEmpty()) {
            binding.gvCategory.visibility = View.GONE
        } else {
            binding.gvCategory.stretchMode = GridView.STRETCH_COLUMN_WIDTH
            binding.gvCategory.adapter = TripMarkAdapter(markers)
            binding.gvCategory.visibility = View.VISIBLE
        }
    }

    private var tripsAdapter : ItemListBase<TripDepartureItem>? = null
    /**
     * An adapter is attached only when the list has none yet. Its callbacks read trips and
     * selectedStop at call time, not when the adapter is created.
     */
    private fun setupTripAdapter() {
        if (binding.rvCategory.adapter == null
        ) {
            tripsAdapter = object : ItemListBase<TripDepartureItem>(trips) {
                override fun getScheduleAt(index: Int): StopTime? = trips.getOrNull(index)?.tripDeparture
                override fun isEditable(): Boolean = hasMultipleStops
                override fun setEndStop(stop: GroupedStop) {}
                override fun getSelectedStop(): GroupedStop = selectedStop
                // Pairs selectedStop with the index of the first trip at that stop, or -1 if no
                // trip is there.
                override fun getStopIndices(): kotlin.Pair<GroupedStop, Int> = selectedStop to trips.indexOfFirst { it.stop == selectedStop }
                override fun canAddStop(stop: GroupedStop): Boolean = stop == selectedStop
                override fun containsStop(stop: GroupedStop): Boolean = stop.index == 0
                override fun getStopAt(index: Int): GroupedStop = trips[index].stop
                // Slides the sheet away first, then asks for the stop menu, passing the stop set
                // id and index of the tapped stop.
                override fun setStartStop(stop: GroupedStop) {
                    dismissBySlide{MoreOptionsNotifier.instance.requireOptionSingle(
                        RouteDetailsAction.ROUTE_DETAILS_SHOW_STOP_MENU,
                        StopAsPayload(
                            stop.stopSetID,
                            stop.index
                        )
                    )}
                }

                // Only reports whether the stop's index equals the last index of trips; nothing is
                // removed.
                override fun removeStop(stop: GroupedStop): Boolean = stop.index == trips.lastIndex
            }
            binding.rvCategory.setAdapter(tripsAdapter)
        }
    }

    override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_TRIP_DETAILS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = GridScreenBinding.inflate(inflater, container, false)

        val result = super.onCreateView(inflater, container, savedInstanceState)

        //Mark.:: Setup Provider
            var s = getArgumentValue("BUNDLE_PROVIDER_KEY", String::class) as String?
            if(s == null)
                // If neither the arguments nor the saved state hold the key, the !! throws here.
                s = getBundleValue(savedInstanceState, "BUNDLE_PROVIDER_KEY", String::class)!! as String
        providerKey = s
        val provider = RouteProvider.findProvider(s)

        //Mark.:: Setup TripInfo
            var stringExtra = getArgumentValue("BUNDLE_TRIP_ID", String::class) as String?
            if(stringExtra == null)
                stringExtra = getBundleValue(savedInstanceState, "BUNDLE_TRIP_ID", String::class) as String?
        tripInfo = TripDetailsManager.getTrip(stringExtra!!)!!
        // Here tripInfo has been found; the !! on the line above throws if the id is missing or
        // getTrip returns null. Both checks show a toast, dismiss and return early, which leaves
        // selectedStop and trips uninitialized.
        if(provider == null) {
            ToastHelper.showToast(R.string.not_supported_by_provider)
            dismiss()
            return result
        } else if(!tripInfo.hasSchedule()){
            ToastHelper.showToast(R.string.not_supported_by_provider)
            dismiss()
            return result
        }

        //Mark.:: Selected stop from the provider
            selectedStop = provider!!.requireConfig().selectedStop


        // Any exception from building trips or filling views is reported and the sheet dismissed.
        // An unmatched stop key is already absorbed inside buildTrips, but an empty schedule or a
        // trip with a null stop ends up here.
        try {
            //Mark.:: All trips with details from Direction
                val direction = tripInfo.direction
                val schedule = tripInfo.schedule!!
                trips = buildTrips(direction, schedule.getAllTripsOrThrow())
            // Counts distinct parent place ids; two or more make the list editable through
            // isEditable.
            hasMultipleStops = trips
                .map { it.stop!!.placeParent.id }
                .toSet()
                .run { size > 1 }

            //Mark.:: Setup Trip Header
                updateHeader()

            //Mark.:: Setup Trip Data Adapter
                setupTripAdapter()

            //Mark.:: Setup Trip Markers
                showMarkers(tripInfo.marks)

            //Mark.:: Setup Description
                showDescription(tripInfo.stopsText)

            // After the ad loads, it is shifted by the current scroll so it sits where the scroll
            // listener would place it. The scroll view also gets 30 dp of bottom padding on top of
            // getBottomPadding().
            AdController.loadAd(
                adHelper = adHelper,
                onLoaded = {
                    binding.adView.setTranslationY(nestedScrollView.getScrollY().toFloat())
                    nestedScrollView.setPadding(nestedScrollView.getPaddingLeft(),
                        nestedScrollView.getPaddingTop(),
                        nestedScrollView.getPaddingRight(),
                        getBottomPadding() + DensityConverter.dpToPxInt(30)
                    )
                })

            // Keeps the ad's translationY equal to scrollY on every scroll change.
            nestedScrollView.setOnScrollChangeListener( object: NestedScrollView.OnScrollChangeListener{
                override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    binding.adView.setTranslationY(scrollY.toFloat())
                }
            })

        } catch (e: Exception) {
            CrashReporter.report(e)
            dismiss()
        }

        return result
    }

    /**
     * Uses the keys that onCreateView falls back to, so the sheet can be rebuilt with the same
     * provider and trip.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("BUNDLE_PROVIDER_KEY", providerKey)
        outState.putString("BUNDLE_TRIP_ID", tripInfo.tripID)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * The two keys stored here are the first place onCreateView looks for the provider key and
         * trip id.
         */
        fun newInstance(providerKey: String, tripID: String):RouteDetailsFragment{
            return RouteDetailsFragment().apply{this@apply.arguments = Bundle().apply{
                putString("BUNDLE_PROVIDER_KEY", providerKey)
                putString("BUNDLE_TRIP_ID", tripID)
            }}
        }
    }
}
