/*
 * Shows a fixed list of news places as chips whose outline reflects the subclass's selection
 * state, with stable ids taken from each place's placeID. A tap gives haptic feedback, lets the
 * subclass update selection through onPlaceClicked, and then restyles only the tapped chip at
 * once. Other chips that change state need a notify from the subclass to redraw.
 */
package app.ui.adapter

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import animation.ViewAnimator
import app.device.DensityConverter
import app.ui.binding.ChipBinding
import hu.hd.jalterix.R
import hu.hd.jalterix.service.api.new2.api.response.NewsPlaceResponse

abstract class SelectableAdapter(private val places: List<NewsPlaceResponse>) :
    RecyclerView.Adapter<SelectableAdapter.PlaceViewHolder>() {

    class PlaceViewHolder(val binding: ChipBinding) : RecyclerView.ViewHolder(binding.root)

    abstract fun isPlaceSelected(place: NewsPlaceResponse): Boolean
    abstract fun onPlaceClicked(place: NewsPlaceResponse)

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder =
        PlaceViewHolder(
            ChipBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        val place = places[position]
        val placeId = place.placeID
        val placeName = place.placeName
        // The animation runs on every bind, including rebinds of chips already on screen.
        ViewAnimator.animate(holder.binding.faElementChip)
        applyChipStyle(place, holder)
        holder.binding.faElementChip.text = placeName
        holder.binding.faElementChip.setOnClickListener { view ->
            handlePlaceClick(place, holder, view)
        }
    }

    override fun getItemCount(): Int = places.size

    /**
     * placeID.toLong() must stay unique across the list, since RecyclerView matches rows by these
     * ids once stable ids are on.
     */
    override fun getItemId(position: Int): Long = places[position].placeID.toLong()

    private fun applyChipStyle(place: NewsPlaceResponse, holder: PlaceViewHolder) {
        if (isPlaceSelected(place)) {
            holder.binding.faElementChip.chipStrokeWidth =
                DensityConverter.dpToPxFloat(2)
            holder.binding.faElementChip.setChipStrokeColorResource(R.color.chip_border_selected)
        } else {
            holder.binding.faElementChip.chipStrokeWidth =
                DensityConverter.dpToPxFloat(1)
            holder.binding.faElementChip.setChipStrokeColorResource(R.color.chip_border)
        }
    }

    private fun handlePlaceClick(place: NewsPlaceResponse, holder: PlaceViewHolder, view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        onPlaceClicked(place)
        // Re-reading isPlaceSelected here relies on onPlaceClicked having already recorded the new
        // state, so the order of these two calls matters.
        applyChipStyle(place, holder)
    }
}
