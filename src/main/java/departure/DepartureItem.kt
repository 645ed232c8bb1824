/*
 * Renders one hour of a departures timetable as a list row for a FlexibleAdapter. bindViewHolder
 * takes the hour's StopTimes from the supplied lambda or, failing that, from the adapter's hour
 * table. It shows the hour label on the side chosen by isLeft and fills the row's container with
 * departure labels, five per row. Each label is a styled MaterialTextView from buildLabel, wrapped
 * in a FrameLayout that carries the trip request tag, the selection outline and the click and
 * long-click handlers. Labels go on restyling themselves through a StopTime change listener after
 * binding.
 */
package departure

import drawables.BackgroundFactory
import util.ContextUtils
import animation.ViewAnimator
import app.R
import app.adapter.departures.DeparturesTableAdapter
import app.device.DensityConverter
import app.device2.Vibration
import app.gtfs.TripDetailsManager
import app.items.AbstractItem
import app.map2.DaySchedule
import app.message.MessageModule
import app.message2.Message2
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import app.payload.PayloadHolder
import app.routedetails2.DateHeaderItem
import app.textspan.ProportionalTextSizeSpan
import app.timetable.StopTime
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.SubscriptSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textview.MaterialTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable

/**
 * Displays the departures of a single hour.
 */
class DepartureItem(
	val isLeft: Boolean,
	val hour: Int,
	private val departures: () -> DaySchedule?
) : PayloadHolder<Int, DepartureItem.DepartureViewHolder>(hour) {
	companion object {
		/**
		 * Builds a centered, fixed 28dp square label for one departure and styles it; parent only
		 * supplies the context.
		 */
		private fun buildLabel(
			departure: StopTime,
			parent: ViewGroup,
			adapterPosition: Int,
			minutePosition: Int,
		): MaterialTextView {
			// creates a text view displaying a single departure
			val context = parent.context
			val displayAdapter = DensityConverter
			val tv = MaterialTextView(context).also {
				it.layoutParams = FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
				)
					.apply {
						gravity = Gravity.CENTER
						width = displayAdapter.dpToPxInt(28)
						height = displayAdapter.dpToPxInt(28)
					}
				it.gravity = Gravity.CENTER
			}
			ContextUtils.applyTextStyle(tv)
			applyStyledText(departure, tv, context)

			// Restyles the label whenever the StopTime reports a change; post runs the update on
			// the UI thread rather than on whichever thread reports the change.
			departure.setChangeListener(object : StopTime.ChangeListener {
				override fun onChanged() {
					tv.post {
						applyStyledText(departure, tv, context)
					}
				}
			})

			return tv
		}

		/**
		 * The text is the effective minute text followed by the display name; realtime departures
		 * are bold in the success color, others are normal weight in the primary text color.
		 */
		private fun applyStyledText(departure: StopTime, tv: MaterialTextView, context: Context) {
			val hours = departure.effectiveDepartureMinuteText
			val payload = departure.getDisplayName()
			val fullText = hours + payload
			if (departure.getRealtime()) {
				tv.setTypeface(null, Typeface.BOLD)
				tv.setTextColor(context.resources.getColor(R.color.color_success_primary))

			} else {
				tv.setTypeface(null, Typeface.NORMAL)
				tv.setTextColor(context.resources.getColor(R.color.textColorPrimary))
			}

			// Without a display name only the minute text is shown; otherwise, for example, minute
			// text "05" and name "a" give "05a", with the subscript span over 0..2 and the 75%
			// size span over 2..3.
			if (payload.isNullOrEmpty())
				tv.setText(hours, TextView.BufferType.NORMAL)
			else {
				val foo = SpannableStringBuilder(fullText).apply {
					setSpan(SubscriptSpan(), 0, hours.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					setSpan(
						ProportionalTextSizeSpan(0.75f),
						hours.length,
						fullText.length,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
					)
				}

				tv.setText(foo, TextView.BufferType.SPANNABLE)
			}
		}
	}


	/**
	 * Holds the hour labels for both sides, the departures container, and the timeline slots and
	 * dots that bindViewHolder toggles.
	 */
	class DepartureViewHolder(
		view: View,
		adapter: FlexibleAdapter<*>
	) :
		FlexibleViewHolder(view, adapter) {
		private val leftTime = view.findViewById<MaterialTextView>(R.id.textLeftValue)
		private val rightTime = view.findViewById<MaterialTextView>(R.id.textRightValue)
		val container = view.findViewById<LinearLayout>(R.id.departures_container)

		val leftSlot = view.findViewById<View>(R.id.left_vertical_slot)
		val leftDot = view.findViewById<View>(R.id.left_vertical_center)
		val rightSlot = view.findViewById<View>(R.id.right_vertical_slot)
		val rightDot = view.findViewById<View>(R.id.right_vertical_center)

		/**
		 * Shows the hour on the left with a colorPrimary background and hides the right label's
		 * parent, clearing its text and background so a recycled holder keeps nothing from the
		 * other side.
		 */
		fun bindLeftTime(colorPrimary: Int, hour: Int) {
			leftTime.text = hour.toString()
			rightTime.text = ""
			(rightTime.parent as ViewGroup).visibility = View.GONE
			(leftTime.parent as ViewGroup).visibility = View.VISIBLE
			leftTime.background = BackgroundFactory.create(colorPrimary)
			rightTime.background = null
		}

		/**
		 * Mirror of bindLeftTime for the right side.
		 */
		fun bindRightTime(colorPrimary: Int, hour: Int) {
			leftTime.text = ""
			rightTime.text = hour.toString()
			(leftTime.parent as ViewGroup).visibility = View.GONE
			(rightTime.parent as ViewGroup).visibility = View.VISIBLE

			leftTime.background = null
			rightTime.background = BackgroundFactory.create(colorPrimary)

		}
	}

	override fun bindViewHolder(
		adapter: FlexibleAdapter<IFlexible<*>>,
		holder: DepartureViewHolder,
		position: Int,
		payloads: List<Any>
	) {
		val adapter = adapter as DeparturesTableAdapter
		// Falls back to slicing the adapter's hour table when the lambda gives null or empty;
		// hourTable and data must then both be non-null or the !! throws.
		var departures = departures()
		if (departures.isNullOrEmpty()) {
			departures = adapter.hourTable!!.sliceHour(data!!)
		}

		// The row counts as hidden when it is the last position or the next item is a
		// DateHeaderItem; any exception from these lookups is treated as not hidden.
		val hidden = try {
			AbstractItem.isLastPosition(adapter, position) ||
				adapter.getItem(position + 1, DateHeaderItem::class.java) != null
		} catch (e: Exception) {
			false
		}


		// Hidden rows make the left dot and the right slot and dot INVISIBLE, so they still take
		// up their space.
		if (hidden) {
			holder.leftDot.visibility = View.INVISIBLE
			holder.rightSlot.visibility = View.INVISIBLE
			holder.rightDot.visibility = View.INVISIBLE
		} else {
			holder.leftDot.visibility = View.VISIBLE
			holder.rightSlot.visibility = View.VISIBLE
			holder.rightDot.visibility = View.VISIBLE
		}

		val context = holder.itemView.context
		val colorPrimary = adapter.colorPrimary

		val displayAdapter = DensityConverter

		// isLeft decides which side shows the hour; the left slot is removed only when the hour
		// sits on the left.
		if (isLeft) {
			holder.bindLeftTime(colorPrimary, data!!)
			holder.container!!.apply {
				setPadding(displayAdapter.dpToPxInt(5), 0, 0, 0)
			}
			holder.leftSlot.visibility = View.GONE
		} else {
			holder.bindRightTime(colorPrimary, data!!)
			holder.container!!.apply {
				setPadding(0, 0, displayAdapter.dpToPxInt(5), 0)
			}
			holder.leftSlot.visibility = View.VISIBLE
		}

		// labels are laid out in rows of five; departureRow is the row being filled
		var departureRow = LinearLayout(context).apply {
			orientation = LinearLayout.HORIZONTAL
			layoutParams = LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
			)
		}

		val vertical = LinearLayout(holder.itemView.context).apply {
			orientation = LinearLayout.VERTICAL
		}

		holder.container.apply {
			setPadding(
				0, displayAdapter.dpToPxInt(8), 0, displayAdapter.dpToPxInt(8)
			)
		}

		// With no departures the method returns here, before the container's existing children are
		// replaced.
		val linear = departures ?: return
		var index = 0

		val size = linear.size
		// A row is flushed at each nonzero multiple of five and once after the last label, so 12
		// departures flush rows of five at indexes 5 and 10 and a final row of two at index 11.
		for (departure in linear) {
			// start a new row after every five labels
			if (index % 5 == 0 && index != 0) {
				vertical.addView(departureRow)

				departureRow = LinearLayout(context).apply {
					orientation = LinearLayout.HORIZONTAL
					layoutParams = LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
					)
				}
			}

			val tv = buildLabel(departure, vertical, position, index)

			// Wrapper with 3dp side margins; it, not the label, receives the clicks, the tag and
			// the selection outline.
			val roundedSelected = FrameLayout(
				context
			).also {
				it.layoutParams = FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
				).apply {
					setMargins(displayAdapter.dpToPxInt(3), 0, displayAdapter.dpToPxInt(3), 0)
					gravity = Gravity.CENTER
				}
			}

			ViewAnimator.attach(roundedSelected).onClick {
				onRouteDetailClick(it)
			}.onLongClick { view ->
				onDepartureLongClick(departure, view)
			}

			// onRouteDetailClick reads this tag back and casts it to Serializable.
			roundedSelected.tag = TripDetailsManager.TripRequest(
				departure.getDate(), departure.getTripId(), departure.getStopSetId()
			)

			// Selected departures get a transparent rectangle with an 8dp radius on every corner
			// (an x and a y value for each of the four) and a 1.5dp colorPrimary stroke.
			if (departure.getSelected()) {
				val dp = displayAdapter.dpToPxInt(8)
				val background = GradientDrawable().apply {
					setColor(Color.TRANSPARENT)
					shape = GradientDrawable.RECTANGLE
					cornerRadii = floatArrayOf(
						dp.toFloat(),
						dp.toFloat(),
						dp.toFloat(),
						dp.toFloat(),
						dp.toFloat(),
						dp.toFloat(),
						dp.toFloat(),
						dp.toFloat()
					)
					setStroke(displayAdapter.dpToPxInt(1.5f), colorPrimary)
				}

				roundedSelected.apply {
					this.background = background
				}
			} else {
				roundedSelected.background = null
			}

			roundedSelected.addView(tv)

			departureRow.addView(roundedSelected)
			if (index == size - 1) {
				vertical.addView(departureRow)
			}

			index++
		}

		// removeAllViewsInLayout drops the previous labels without requesting a layout, and the
		// following addView requests one.
		holder.container.apply {
			gravity = Gravity.CENTER
			removeAllViewsInLayout()
			addView(vertical)
		}
	}


	/**
	 * Sends the clicked wrapper's TripRequest tag as the ROUTE_DETAIL_TRIP_SELECTED option.
	 */
	private fun onRouteDetailClick(view: View) {
		MoreOptionsNotifier.instance.requireOptionSingle(
			RouteDetailsAction.ROUTE_DETAIL_TRIP_SELECTED, view.tag as Serializable
		)
	}

	/**
	 * Shows a message with the departure's effective time, vibrates, and returns true to report
	 * the long click as handled.
	 */
	private fun onDepartureLongClick(departure: StopTime, view: View): Boolean {
		val time = departure.effectiveDepartureTime
		val msg = view.resources.getString(
			R.string.text_nb1_route_details_str,
			time
		)
		MessageModule.show(Message2(msg))
		Vibration.vibrate()
		return true
	}

	override fun unbindViewHolder(
		adapter: FlexibleAdapter<IFlexible<*>>,
		holder: DepartureViewHolder,
		position: Int
	) {
		super.unbindViewHolder(adapter, holder, position)
	}


	override fun createViewHolder(
		view: View,
		adapter: FlexibleAdapter<IFlexible<*>>
	): DepartureViewHolder {
		return DepartureViewHolder(
			view, adapter
		)
	}

	override fun getLayoutRes(): Int = R.layout.layout_icon_text_nb

	override fun getItemViewType(): Int = 1
}
