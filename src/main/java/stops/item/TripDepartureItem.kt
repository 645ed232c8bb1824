/*
 * Row for one stop of a chosen trip. The subtitle shows the stop's effective arrival time, or
 * arrival and departure when they differ. After the base binding, the name label is overwritten
 * with a signed offset between this stop's arrival and the departure of the schedule that the
 * StopSequence adapter points to. A marker line is shown only for selectable rows, and the info
 * row is always hidden.
 */
package stops.item

import android.content.Context
import android.view.View
import hu.hd.jalterix.R
import app.timetable.GroupedStop
import app.timetable.StopTime
import app.routedetails.StopSequence
import app.stops.ui.StopItemBase
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class TripDepartureItem(val stop: GroupedStop, tripDeparture: StopTime) : StopItemBase(stop) {
    /**
     * Holds the stop time whose effective arrival and departure drive both the subtitle and the
     * offset shown in the label.
     */
    val tripDeparture: StopTime = tripDeparture

    override val isLongClickEnabled: Boolean get() = false

    override fun styleSelectableRow(holder: ItemViewHolder, isTheFirstItem: Boolean, isTheLastItem: Boolean) {
        holder.markerLine.setVisibility(View.VISIBLE)
    }

    override fun styleDefaultRow(holder: ItemViewHolder) {
        holder.markerLine.setVisibility(View.GONE)
    }

    override fun formatTitle(isDiffPlce: Boolean): String {
        val stop = data!!
        val stopName = stop.stopName
        if (!isDiffPlce) return stopName
        val placeName = stop.placeParent.name
            // With the flag set and a differing place name, the title is prefixed with the parent
            // place's name.
            if (stop.placeNameIsTotalDifferent()) return "$placeName, $stopName" else return stopName
    }

    override fun bindExtra(holder: ItemViewHolder) {
        holder.infoRow.setVisibility(View.GONE)
    }

    override fun formatSubtitle(isDiffPlce: Boolean, context: Context): String {
        val arrivalTime = tripDeparture.effectiveArrivalTime
        val depaTime = tripDeparture.effectiveDepartureTime
        // Identical times are shown once; otherwise they appear as "arrival  |  departure".
        return if (arrivalTime != depaTime) "$arrivalTime  |  $depaTime" else arrivalTime
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ItemViewHolder, position: Int, payloads: List<Any>) {
        // Runs before the label is written, so the text and visibility set below are applied after
        // the base binding.
        super.bindViewHolder(adapter, holder, position, payloads)
        adapter as StopSequence
        val context = holder.itemView.context


        val tripIndices = adapter.getStopIndices()!!
        val currentStop = tripIndices.first
        // The second index picks the schedule the offset is measured against.
        val schedule = adapter.getScheduleAt(tripIndices.second)!!
        // Realtime schedules use the predicted arrival, and others use the scheduled departure.
        val departAt =
            if (schedule.getRealtime()) schedule.getPredictedArrivalCalendar() else schedule.getScheduledDeparture()
        // A -1 time is treated as no time, and the label shows "-" instead.
        if (departAt!!.timeInMillis.toInt() != -1) {
            val arrivalAt = tripDeparture.effectiveArrivalCalendar!!
            val diff =
                abs(arrivalAt.timeInMillis - departAt.timeInMillis)
            val delayed = arrivalAt.timeInMillis > departAt.timeInMillis
            // TimeUnit truncates to whole minutes, so a gap of 150 seconds counts as 2.
            val minute = Math.round(TimeUnit.MILLISECONDS.toMinutes(diff).toFloat())
            // A zero-minute gap gets a blank prefix, a later arrival gets "+", and an earlier one
            // gets "-".
            val delay_icon = when {
                minute == 0 -> " "
                delayed -> "+"
                else -> "-"
            }
            // Unit words come from string resources, lowercased with Locale.ROOT so the device
            // locale does not change the casing.
            val string_hour = context.resources.getString(R.string.hour).lowercase(Locale.ROOT)
            val string_min = context.resources.getString(R.string.minute).lowercase(Locale.ROOT)
            var text_to_display = delay_icon
            text_to_display =
                if (minute >= 60) {
                    val hour = minute / 60
                    if (hour > 0) {
                        val min = minute - (hour * 60)
                        text_to_display += hour
                        text_to_display += string_hour
                        if (min >= 1) {
                            text_to_display += " "
                            text_to_display += min
                            text_to_display += string_min
                        }
                    } else {
                        text_to_display += minute
                        text_to_display += string_min
                    }
                    text_to_display
                } else {
                    // Gaps under an hour are shown in minutes only, e.g. 7 early gives "-7"
                    // followed by the minute word.
                    text_to_display += minute
                    text_to_display += string_min
                    text_to_display
                }



            holder.nameLabel.setText(text_to_display)
        } else {
            holder.nameLabel.setText("-")
        }
        // The label is made visible in both branches, including the "-" case.
        holder.nameLabel.setVisibility(View.VISIBLE)

    }
}
