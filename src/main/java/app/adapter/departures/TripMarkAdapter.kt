/*
 * Shows a trip's route features as icons. Each cell applies the feature's own padding and icon. A
 * tap logs the click, shows the feature's title as a toast and gives a tick vibration.
 */
package app.adapter.departures

import hu.hd.jalterix.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatImageView
import app.device2.Vibration
import app.model.route.RouteFeature
import app.ui.util.ToastHelper
import animation.ViewAnimator
import app.device.DensityConverter
import hu.hd.jalterix.modul.report.FlowHelper

class TripMarkAdapter(private val marks: List<RouteFeature>)
    : BaseAdapter(){

    private fun onMarkInfoClick(item: RouteFeature, view: View) {
        FlowHelper.trackClick(FlowHelper.ClickType.RD_TRIP_DETAILS_MARK_INFO)
        ToastHelper.show(item.titleRes)
        Vibration.vibrateTick()
    }

    override fun getItem(position: Int): RouteFeature {
        // Indexes marks directly, so the position must be below getCount().
        return marks[position]
    }

    override fun getCount(): Int = marks.size
    /**
     * The ids are positions, so they do not follow an item when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(
                R.layout.google_item_bottom_trip_detail, parent, false)
        val markView: AppCompatImageView = view.findViewById(R.id.imageView)

        val mark = getItem(position)
        // The four padding values go through DensityConverter, which hands the converted values to
        // the callback that sets them on the icon.
        DensityConverter.convertRect(
                mark.paddingStart, mark.paddingTop, mark.paddingEnd, mark.paddingBottom
        ) { start, top, end, bottom ->
            markView.setPadding(start, top, end, bottom)
        }
        markView.setImageResource(mark.iconRes)
        // The listener is attached to the whole cell, not only to the icon.
        ViewAnimator.attach(view).onClick { onMarkInfoClick(mark, it) }
        return view
    }
}
