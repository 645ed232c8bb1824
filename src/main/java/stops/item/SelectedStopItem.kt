/*
 * Row for one stop in a StopSequence adapter. Binding first sets the row's opacity from how its
 * frequency compares with neighbouring rows of the same stop group, then lets the base class bind,
 * and finally writes an elapsed-time range into the name label. In the selected group, that range
 * is measured against the adapter's selected stop; otherwise it is the stop's own elapsed time
 * from the previous stop.
 */
package stops.item

import android.content.Context
import app.timetable.GroupedStop
import app.routedetails.StopSequence
import app.stops.ui.StopItemBase
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class SelectedStopItem(private val isSelectedGroup: Boolean, direction: GroupedStop): StopItemBase(direction) {

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ItemViewHolder, position: Int, payloads: List<Any>) {
        // Smart-casts the adapter so the StopSequence lookups below compile; a different adapter
        // type throws ClassCastException here.
        adapter as StopSequence
        val group = data!!
        // Neighbours are looked up by index ±1 and can be null at either end, which the null
        // checks below handle.
        val previous = adapter.getStopAt(group.index - 1)
        val next = adapter.getStopAt(group.index + 1)
        val containerView = holder.container

        // Rows that can still be added always stay fully opaque, whatever their neighbours are.
        if (adapter.canAddStop(group)) (containerView.setAlpha(1F))

        /* Fancy Visibility */
        else if (previous != null && next != null && group.stopGroupID == previous.stopGroupID && group.stopGroupID == next.stopGroupID) {
            // With both neighbours in the same group: a peak stays at 1 (3,5,2), a valley gets 0.5
            // (5,3,4), a falling run gets 0.7 (5,4,3), a rising run gets 0.5 (2,3,4), and any tie
            // falls through to 1.
            if (previous.frequency < group.frequency && group.frequency > next.frequency) {
                containerView.setAlpha(1F)
            } else{
                if (previous.frequency > group.frequency && group.frequency < next.frequency){
                    containerView.setAlpha(0.5F)
                } else{
                    if (previous.frequency > group.frequency && group.frequency > next.frequency){
                        containerView.setAlpha(0.7F)
                    } else{
                        if (previous.frequency < group.frequency && group.frequency < next.frequency){
                            containerView.setAlpha(0.5F)
                        } else {
                            containerView.setAlpha(1F)
                        }
                    }
                }
            }
        } else if (previous != null && (group.stopGroupID == previous.stopGroupID)) {
            containerView.setAlpha(if (previous.frequency > group.frequency) 0.5F else 1F)
        } else if (next != null && (group.stopGroupID == next.stopGroupID)) {
            containerView.setAlpha(if (next.frequency > group.frequency) 0.5F else 1F)
        } else containerView.setAlpha(1F)
        super.bindViewHolder(adapter, holder, position, payloads)

        val timeInterval = group.elapsedTimeFromPrevious

        // An addable row shows formatRange(0,0), which gives "0".
        if (isSelectedGroup) { if (adapter.canAddStop(group)) holder.nameLabel.setText(formatRange(Pair(0,0))) else {
                // Requires a selected stop whenever this row is not addable.
                val selectedGroupElapsedTime = adapter.getSelectedStop()!!.elapsedTimeFromPrevious
                val minuteDiff = abs(selectedGroupElapsedTime.first - timeInterval.first)
                val maxuteDiff = abs(selectedGroupElapsedTime.second - timeInterval.second)
                // Orders the two differences smaller first; e.g. selected (10,14) and this (4,6)
                // give 6 and 8, so the label shows "6 - 8".
                val range = if (minuteDiff == maxuteDiff) Pair(minuteDiff, maxuteDiff) else if (minuteDiff < maxuteDiff) Pair(minuteDiff, maxuteDiff) else Pair(maxuteDiff,minuteDiff)
                holder.nameLabel.setText(formatRange(range))
            }
        } else { holder.nameLabel.setText(formatRange(timeInterval)) }
    }

    /**
     * Works on absolute values. When the first exceeds 60, only the larger of the two is shown,
     * split into hours and minutes: (75,90) gives 90, so "1ó 30p". Exactly 60 does not take that
     * branch: (60,60) gives "60", and (5,9) gives "5 - 9".
     */
    private fun formatRange(m: Pair<Int, Int>): String {
        val step1 = abs(m.first)
        val step2 = abs(m.second)
        val duration = when {
            (step1 > 60) -> {
                val last = maxOf(step1,step2).toLong()
                val hours = TimeUnit.MINUTES.toHours(last)
                val minutes = (last - (hours * 60))
                "${hours}ó $minutes" + "p"
            }
            (step1 == step2) -> { step1.toString() }
            else -> { "$step1 - $step2" }
        }
        return duration
    }

    /**
     * The title is the stop name whether or not the flag is set.
     */
    override fun formatTitle(isDiffPlce: Boolean): String { return data!!.stopName }

    /**
     * Without the flag, returns the description, which may be null. With the flag and a place name
     * that differs, returns the place name alone when the description is empty, otherwise "place,
     * description"; in other cases it returns the description.
     */
    override fun formatSubtitle(isDiffPlce: Boolean, context: Context): String? {
        val stop = data!!
        val stopName = stop.stopName
        val placeName = stop.place.name
        val description = stop.stopDescription
        val hasRealStopName = stop.placeNameIsTotalDifferent()
        if (!isDiffPlce) return description
        else if (description.isNullOrEmpty() && hasRealStopName) return placeName
        else if (hasRealStopName) return "$placeName, $description"
        return description
    }

    override val isLongClickEnabled: Boolean get() = true

    override fun styleSelectableRow(holder: ItemViewHolder, isTheFirstItem: Boolean, isTheLastItem: Boolean) {
        super.styleSelectableRow(holder, isTheFirstItem, isTheLastItem)
    }

    override fun styleDefaultRow(holder: ItemViewHolder) {
        super.styleDefaultRow(holder)
    }

}
