/*
 * Binds one stop row in a list whose adapter must be a StopSequence, filling in distance,
 * enter/exit text, timeline markers and title/subtitle from the wrapped GroupedStop.
 * bindViewHolder asks the adapter whether the stop is a start, terminal or selectable stop. It
 * places the timeline line and markers by whether the row is first, last or in between, then hands
 * title/subtitle text, row styling and extra binding to subclass hooks. A row tap calls setEndStop
 * on the adapter, and a long tap, when enabled, calls setStartStop. The remaining click handlers
 * only show a hint toast with haptic or vibration feedback.
 */
package app.stops.ui

import android.content.Context
import android.graphics.Typeface
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.updateLayoutParams
import app.device.DensityConverter
import app.device2.GeoMath
import app.device2.Vibration
import app.items.AbstractItem
import app.items.DataItem
import app.routedetails.StopSequence
import app.timetable.GroupedStop
import app.ui.util.ToastHelper
import com.google.android.material.textview.MaterialTextView
import compat.resources.ResourceLoader
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import hu.hd.jalterix.R

/**
 * Subclasses supply the title and subtitle text and the long-click switch, and may override the
 * row styling and bindExtra.
 */
abstract class StopItemBase(direction: GroupedStop) : DataItem<GroupedStop, StopItemBase.ItemViewHolder>(direction) {

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ItemViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // The cast throws ClassCastException if this item is placed in any adapter other than a
        // StopSequence.
        val castedAdapter = adapter as StopSequence
        // data must be set before binding, or the !! throws; lastDistance itself may be null.
        val distance = data!!.lastDistance
        holder.distanceText.text = if (distance != null) GeoMath.formatDistance(distance, true, roundUp = true) else "-"
        // A null distance yields alpha 0, so the icon stays in the layout but is invisible.
        holder.fadedIcon.alpha = alphaForDistance(distance)
        holder.enterExit.text = data!!.enterExit
        // The separator is shown or hidden together with the enter/exit text.
        if (data!!.hasEnterExit) {
            holder.enterExit.visibility = View.VISIBLE
            holder.endBottomDataSeparator.visibility = View.VISIBLE
        } else {
            holder.enterExit.visibility = View.GONE
            holder.endBottomDataSeparator.visibility = View.GONE
        }
        holder.enterExit.setOnClickListener { showStartInfo(it) }
        holder.distanceText.setOnClickListener { showEndInfo(it) }
        holder.root.tag = position
        // The lambda captures this item and the adapter, so a recycled holder acts on whichever
        // item was bound to it last.
        holder.root.setOnClickListener { onRowClicked(castedAdapter, this, it) }
        // Passing null drops a long-click listener left by an earlier bind of another item.
        holder.root.setOnLongClickListener(if (!this.isLongClickEnabled) null else View.OnLongClickListener { onRowLongClicked(castedAdapter, this, it) })
        val context = holder.root.context
        holder.markerStartStop.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.circle_accent_drawable))
        holder.markerTerminalStop.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.circle_accent_drawable))
        holder.markerCurrentStop.setImageDrawable(ResourceLoader.getDrawable(context, R.drawable.circle_outline_accent_drawable))
        val isStartStop = castedAdapter.containsStop(data!!)
        // The Boolean that removeStop returns is used as the terminal flag; both flags drive the
        // alternate markers below and styleSelectableRow.
        val isTerminalStop = castedAdapter.removeStop(data!!)
        holder.markerStartStop_2.visibility = if (isStartStop) View.VISIBLE else View.GONE
        holder.markerTerminalStop_2.visibility = if (isTerminalStop) View.VISIBLE else View.GONE
        holder.markerStartStop_2.setOnClickListener { onStartMarkerClicked(it) }
        holder.markerTerminalStop_2.setOnClickListener { onEndMarkerClicked(it) }
        // First row: the solid start dot gets an 8dp top margin, and the line is pinned to the
        // bottom with a 10dp top gap. The alternate markers are forced off here, overriding the
        // flags set above.
        if (AbstractItem.isFirstPosition(position)) {
            holder.markerStartStop.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = DensityConverter.dpToPxInt(8)
            }
            holder.markerTerminalStop.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = DensityConverter.dpToPxInt(4)
            }
            holder.markerLine.updateLayoutParams<RelativeLayout.LayoutParams> {
                removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                topMargin = DensityConverter.dpToPxInt(10)
                bottomMargin = 0
            }
            holder.markerStartStop.visibility = View.VISIBLE
            holder.markerStartStop_2.visibility = View.GONE
            holder.markerTerminalStop.visibility = View.GONE
            holder.markerTerminalStop_2.visibility = View.GONE
            holder.bottomRowSeparator.visibility = View.VISIBLE
        } else if (AbstractItem.isLastPosition(adapter, position)) {
            holder.markerStartStop.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = DensityConverter.dpToPxInt(4)
            }
            holder.markerTerminalStop.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = DensityConverter.dpToPxInt(8)
            }
            holder.markerLine.updateLayoutParams<RelativeLayout.LayoutParams> {
                removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                topMargin = 0
                bottomMargin = DensityConverter.dpToPxInt(10)
            }
            holder.markerStartStop.visibility = View.GONE
            holder.markerStartStop_2.visibility = View.GONE
            holder.markerTerminalStop.visibility = View.VISIBLE
            holder.markerTerminalStop_2.visibility = View.GONE
            holder.bottomRowSeparator.visibility = View.GONE
        } else {
            holder.markerStartStop.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = DensityConverter.dpToPxInt(4)
            }
            holder.markerTerminalStop.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = DensityConverter.dpToPxInt(4)
            }
            holder.markerLine.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = 0
                bottomMargin = 0
            }
            holder.markerStartStop.visibility = View.GONE
            holder.markerTerminalStop.visibility = View.GONE
            holder.bottomRowSeparator.visibility = View.VISIBLE
        }
        holder.titleView.text = formatTitle(castedAdapter.isEditable())
        val subtitle = formatSubtitle(castedAdapter.isEditable(), context!!)
        holder.subtitleView.text = subtitle
        // With no subtitle, the title centres vertically and the subtitle collapses. Otherwise the
        // title sits at the bottom of its box and the subtitle at the top, so the two meet in the
        // middle.
        if (subtitle == null || subtitle == "") {
            holder.titleView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            holder.subtitleView.visibility = View.GONE
        } else {
            holder.titleView.gravity = Gravity.START or Gravity.BOTTOM
            holder.subtitleView.gravity = Gravity.START or Gravity.TOP
            holder.subtitleView.visibility = View.VISIBLE
        }
        // The current-stop marker is re-centred on every bind, whatever rules an earlier bind left
        // on it.
        holder.markerCurrentStop.updateLayoutParams<RelativeLayout.LayoutParams> {
            addRule(RelativeLayout.CENTER_IN_PARENT)
            removeRule(RelativeLayout.ALIGN_PARENT_TOP)
            removeRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        // bindExtra runs after this, so a subclass can still show this marker.
        holder.markerNoStop.visibility = View.GONE
        // canAddStop picks the styling: selectable rows may show the current-stop ring and get a
        // bold title.
        if (castedAdapter.canAddStop(data!!)) {
            styleSelectableRow(holder, isStartStop, isTerminalStop)
        } else {
            styleDefaultRow(holder)
        }
        // Runs last, so anything a subclass sets here wins over the base binding.
        bindExtra(holder)
    }

    protected open fun bindExtra(holder: ItemViewHolder) {}

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) : ItemViewHolder {
        return ItemViewHolder(view, adapter)
    }

    /**
     * Receives the adapter's isEditable() result; the same value goes to formatSubtitle.
     */
    protected abstract fun formatTitle(isDiffPlce: Boolean) : String

    /**
     * Returning null or an empty string collapses the subtitle view.
     */
    protected abstract fun formatSubtitle(isDiffPlce: Boolean, context: Context) : String?

    protected open fun styleSelectableRow(
        holder: ItemViewHolder,
        isTheFirstItem: Boolean,
        isTheLastItem: Boolean
    ) {
        // The ring shows only on selectable stops that are neither the start nor the terminal; for
        // example, a selectable stop with both flags false shows it.
        if (isTheFirstItem || isTheLastItem) {
            holder.markerCurrentStop.visibility = View.GONE
        } else {
            holder.markerCurrentStop.visibility = View.VISIBLE
        }
        holder.titleView.setTypeface(holder.titleView.typeface, Typeface.BOLD)
    }

    protected open fun styleDefaultRow(holder: ItemViewHolder) {
        holder.markerCurrentStop.visibility = View.GONE
        holder.titleView.setTypeface(holder.titleView.typeface, Typeface.NORMAL)
    }

    /**
     * When false, bindViewHolder attaches no long-click listener, so setStartStop cannot be
     * reached from that row.
     */
    protected abstract val isLongClickEnabled: Boolean

    override fun getLayoutRes(): Int {
        return R.layout.element_stop
    }

    /**
     * Every subclass shares view type 0 and layout element_stop, so RecyclerView may reuse a
     * holder across subclasses; this is why binding resets visibility and layout each time.
     */
    override fun getItemViewType(): Int {
        return 0
    }

    /**
     * Text for the fast-scroll bubble: the stop name, or null while no data is set.
     */
    override fun getBubbleText(position: Int): String? {
        return data?.stopName
    }

    class ItemViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        /**
         * The cast requires element_stop's root view to be a RelativeLayout.
         */
        val root: RelativeLayout = view as RelativeLayout
        val container: ViewGroup = root.findViewById(R.id.container)
        val markerLine: View = root.findViewById(R.id.marker_line)
        val markerStartStop: AppCompatImageView = root.findViewById(R.id.marker_start_stop)
        val markerStartStop_2: AppCompatImageView = root.findViewById(R.id.marker_start_stop_alt)
        val markerTerminalStop: AppCompatImageView = root.findViewById(R.id.marker_terminal_stop)
        val markerTerminalStop_2: AppCompatImageView = root.findViewById(R.id.marker_terminal_stop_alt)
        val markerCurrentStop: AppCompatImageView = root.findViewById(R.id.marker_current_stop)
        val markerNoStop: AppCompatImageView = root.findViewById(R.id.marker_no_stop)
        val nameLabel: MaterialTextView = root.findViewById(R.id.start)
        val infoRow: LinearLayout = root.findViewById(R.id.info_row)
        val titleView: MaterialTextView = root.findViewById(R.id.title)
        val subtitleView: MaterialTextView = root.findViewById(R.id.subtitle)
        val bottomRowSeparator: View = root.findViewById(R.id.bottom_separator)
        val fadedIcon: AppCompatImageView = root.findViewById(R.id.icon)
        val enterExit: MaterialTextView = root.findViewById(R.id.enter_exit)
        val endBottomDataSeparator: View = root.findViewById(R.id.separator)
        val distanceText: MaterialTextView = root.findViewById(R.id.distance)
    }

    companion object {

        // Icon opacity by distance: full up to 100 m, fading to 0.05 near 2.5 km; 0 beyond that or when unknown.
        private fun alphaForDistance(distanceMeters: Float?): Float {
            // Buckets mostly step by 125 m. For example, 130 m gives 0.95, 1200 m falls in the
            // ≤1250 bucket and gives 0.55, and exactly 2500 m gives 0.05, because only values
            // strictly above 2500 give 0.
            return if (distanceMeters == null) 0.0f else if (distanceMeters < 0.0f) 0.0f else if (distanceMeters > 2500.0f) 0.0f else if (distanceMeters <= 100.0f) 1.0f else if (distanceMeters <= 225.0f) 0.95f else if (distanceMeters <= 350.0f) 0.90f else if (distanceMeters <= 475.0f) 0.85f else if (distanceMeters <= 600.0f) 0.80f else if (distanceMeters <= 725.0f) 0.75f else if (distanceMeters <= 850.0f) 0.70f else if (distanceMeters <= 975.0f) 0.65f else if (distanceMeters <= 1100.0f) 0.60f else if (distanceMeters <= 1250.0f) 0.55f else if (distanceMeters <= 1375.0f) 0.50f else if (distanceMeters <= 1500.0f) 0.45f else if (distanceMeters <= 1625.0f) 0.40f else if (distanceMeters <= 1750.0f) 0.35f else if (distanceMeters <= 1875.0f) 0.30f else if (distanceMeters <= 2000.0f) 0.25f else if (distanceMeters <= 2125.0f) 0.20f else if (distanceMeters <= 2250.0f) 0.15f else if (distanceMeters <= 2375.0f) 0.10f else 0.05f
        }

        private fun showStartInfo(view: View) {
            // The cast throws if the view's context is not a ContextThemeWrapper; the same applies
            // to the other hint handlers.
            val context = view.context as ContextThemeWrapper
            ToastHelper.showToast(context, R.string.hint_show_stop_start_info)
            Vibration.vibrate()
        }

        private fun showEndInfo(view: View) {
            val context = view.context as ContextThemeWrapper
            ToastHelper.showToast(context, R.string.hint_show_stop_end_info)
            Vibration.vibrate()
        }

        /**
         * A short tap marks this row's stop as the end stop in the adapter.
         */
        private fun onRowClicked(stopSequence: StopSequence, stopItem: StopItemBase, view: View) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            val stop = stopItem.data!!
            stopSequence.setEndStop(stop)
        }

        /**
         * Returning true consumes the long press, so no click (and no setEndStop) follows it.
         */
        private fun onRowLongClicked(stopSequence: StopSequence, stopItem: StopItemBase, view: View): Boolean {
            val stop = stopItem.data!!
            stopSequence.setStartStop(stop)
            return true
        }

        /**
         * Only shows a hint; no stop state changes.
         */
        private fun onStartMarkerClicked(view: View) {
            val context = view.context as ContextThemeWrapper
            ToastHelper.showToast(context, R.string.hint_change_stop_details)
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }

        /**
         * Only shows a hint; it does not set the destination itself.
         */
        private fun onEndMarkerClicked(view: View) {
            val context = view.context as ContextThemeWrapper
            ToastHelper.showToast(context, R.string.hint_marker_set_destination)
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        }

    }

}
