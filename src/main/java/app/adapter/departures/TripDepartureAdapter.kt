/*
 * Lists a trip's stop times as coloured text chips. Each chip is tagged with a TripRequest built
 * from its stop time. Tapping a chip passes that tag to MoreOptionsNotifier as a trip selection. A
 * long press shows the departure time as a message, with a vibration. updateDepartures swaps in a
 * new list and refreshes only when the new list differs.
 */
package app.adapter.departures

import hu.hd.jalterix.R
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.context.AppContext
import app.device2.Vibration
import app.message.MessageModule
import app.message.payload.TextMessage
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import app.gtfs.TripDetailsManager.TripRequest
import animation.ViewAnimator
import com.google.android.material.textview.MaterialTextView
import app.timetable.StopTime
import java.io.Serializable

class TripDepartureAdapter(data: List<StopTime>)
    : BaseAdapter(){
    /**
     * Only updateDepartures ever replaces this list.
     */
    private var departures= data

    /**
     * Returns true, so the long press is consumed. The string resource is formatted with the
     * effective departure time.
     */
    private fun showDepartureInfo(departureItem: StopTime, view: View): Boolean = true.also{
        val departureTime = departureItem.effectiveDepartureTime
        val description = view.resources.getString(R.string.google_tap_to_show_duration, departureTime )
        MessageModule.show(TextMessage(description))
        Vibration.vibrateMedium()
    }

    override fun getItem(position: Int): StopTime? = departures.getOrNull(position)

    fun updateDepartures(afterNowDepartures: List<StopTime>) {
        // The list counts as unchanged when the sizes match and every new element is already
        // present. So the same stop times in another order, or [a, a, b] against [a, b, b], cause
        // no refresh.
        if (departures.containsAll(afterNowDepartures) && departures.size == afterNowDepartures.size) return
        departures = afterNowDepartures
        notifyDataSetChanged()
    }

    override fun getCount(): Int = departures.size
    override fun getItemId(position: Int): Long {
        // Uses the hash code of the trip ID as the id, or the position when the item or its trip
        // ID is null.
        var hash = position
        (getItem(position)?.getTripId())?.let {
            hash = it.hashCode()
        }
        return hash.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled views are reused without a check, since this adapter inflates only one layout.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(
                R.layout.google_item_bottom_trip_departure, parent, false)
        val departureItem = getItem(position)!!
        val departureChip: MaterialTextView = view.findViewById(R.id.noteTxtView)
        // The tag carries the date, trip ID and stop set ID, which onTripSelected later reads back
        // from the view.
        departureChip.tag = TripRequest(departureItem.getDate(), departureItem.getTripId(), departureItem.getStopSetId())

        val departureTime = departureItem.effectiveDepartureTime

        // The first matching condition wins, so a departure that is both soon and now gets the
        // soon label. The last two branches both give "*".
        val preFix: String = when {
            departureItem.isDepartingSoon -> AppContext.resources.getString(R.string.soon)
            departureItem.isDepartingNow -> ""
            departureItem.isArrivingNow -> AppContext.resources.getString(R.string.fui_now)
            departureItem.requestForToday -> AppContext.resources.getString(R.string.today)
            departureItem.isServiceToday -> "*"
            else -> "*"
        }
        // For example, prefix "*" and time "14:05" give "*14:05". Index 0 to 1 takes the selected
        // colour and index 1 to 6 the primary colour. With an empty prefix, the first span has
        // zero length and the second covers the whole text.
        val out = "$preFix$departureTime"
        val departureText: Spannable = SpannableString(out)
        // Set color for the prefix
        departureText.setSpan(
                ForegroundColorSpan(
                        AppContext.resources.getColor(R.color.google_routedetails_item_selected)
                ),
                0, preFix.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Set color for remaining characters
        departureText.setSpan(
                ForegroundColorSpan(AppContext.resources.getColor(R.color.colorPrimary)),
                if(preFix.isNotEmpty())preFix.length else 0, out.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        departureChip.text = departureText
        // The listeners are attached again on every bind, so they capture this position's stop
        // time.
        ViewAnimator.attach(departureChip).onClick { this@TripDepartureAdapter.onTripSelected(it) }.onLongClick { this@TripDepartureAdapter.showDepartureInfo(departureItem, it) }
        return view
    }

    private fun onTripSelected(it: View)  {
        // The view's tag is the TripRequest set in getView.
        MoreOptionsNotifier.requireOptionSingle(RouteDetailsAction.ROUTE_DETAIL_TRIP_SELECTED, it.tag as Serializable)
    }

}
