/*
 * Shows each Direction as a selectable item with its first stop on one line and its last stop on
 * another. Place names are added only when the directions start from more than one place. Tapping
 * an item logs a click through FlowHelper, then passes that row's stopSetId to onSelected. The id
 * travels on the item view's tag, which the bind step sets and the click listener reads back.
 */
package app.adapter.departures

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import app.timetable.Direction
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper

/**
 * Egy egyszerű RecyclerView adapter az útirányok kezdő- és végállomásainak megjelenítésére,
 * amik kiválaszthatóak.
 */
class DirectionTabsAdapter(
    private var lines: List<Direction>,
    private val onSelected: (lineId: Int) -> Unit
) :
    RecyclerView.Adapter<DirectionTabsAdapter.LineViewHolder>() {

    /**
     * Meghatározza, hogy megjelenítse-e a településeket is. Ez akkor indokolt, ha az útirányok
     * több különböző településről indulnak.
     */
    private val showPlaceNames = lines.map { it.fromPlaceParent.id }.distinct().size > 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_direction_destination, parent, false)
        return LineViewHolder(view)
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        val line = lines[position]

        // The tag is rewritten on every bind, so a recycled view reports the id of the row it now
        // shows, not the row it showed before.
        holder.itemView.tag = line.stopSetId

        holder.itemView.setOnClickListener {
            FlowHelper.trackClick(FlowHelper.ClickType.RD_STOP_SELECTOR_DETAILS_MARK_INFO)
            onSelected.invoke(it.tag as Int)
        }

        val startPlace = line.fromPlaceParent
        val startStop = line.firstStop
        val endPlace = line.toPlaceParent
        val endStop = line.lastStop

        // For example, if the directions start from places with ids 1 and 2, the text is
        // "placeName\nstopName". If they all start from one place, it is just the stop name.
        holder.firstLine.text =
            if (showPlaceNames) "${startPlace.name}\n${startStop.stopName}" else line.firstStop.stopName
        holder.secondLine.text =
            if (showPlaceNames) "${endPlace.name}\n${endStop.stopName}" else line.lastStop.stopName
    }

    override fun getItemCount() = lines.size

    /**
     * The holder looks up both text views once per inflated view, so binding only has to set their
     * text.
     */
    class LineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val firstLine: MaterialTextView = itemView.findViewById(R.id.first_line)
        val secondLine: MaterialTextView = itemView.findViewById(R.id.second_line)
    }
}
