/*
 * Lists GTFS feed infos, each row showing the feed's service date range as title, its name as
 * subtitle and its default agency's icon. Rows alternate two background colors. Each bind
 * reformats the dates and loads the agency from GtfsDatabaseReader.
 */
package app.ui.adapter

import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.GtfsDatabaseReader
import app.ui.binding.ListItemIconBinding
import com.bumptech.glide.Glide
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.GtfsInfo
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class GtfsInfoAdapter(private val infos: List<GtfsInfo>) :
    RecyclerView.Adapter<GtfsInfoAdapter.GtfsInfoViewHolder>() {

    class GtfsInfoViewHolder(val binding: ListItemIconBinding) :
        RecyclerView.ViewHolder(binding.root)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GtfsInfoViewHolder =
        GtfsInfoViewHolder(
            ListItemIconBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: GtfsInfoViewHolder, position: Int) {
        /**
         * Positions 1, 3 and 5 use odd_row; positions 0, 2 and 4 use even_row.
         */
        val isOddRow = position % 2 != 0
        holder.binding.root.setBackgroundResource(if (isOddRow) R.color.odd_row else R.color.even_row)

        val info = infos[position]

        val sdf: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val sdf2: DateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

        /**
         * Dates arrive as compact yyyyMMdd text and are shown as yyyy.MM.dd. A null field yields
         * null, and text that SimpleDateFormat cannot parse makes parse throw ParseException.
         */
        val startDate = info.tripsBegin?.let { sdf.parse(it) }?.let { sdf2.format(it) }
        val endDate = info.tripsEnd?.let { sdf.parse(it) }?.let { sdf2.format(it) }

        /**
         * Both ends are required; with either missing, the title shows "n/A".
         */
        val dates: String? =
            if (startDate != null && startDate.isNotEmpty() && endDate != null && endDate.isNotEmpty())
                "$startDate - $endDate"
            else
                null

        holder.binding.subtitle.text = info.name
        holder.binding.title.text = dates ?: "n/A"

        val agencyIcon = GtfsDatabaseReader.getAgency(info.defaultAgencyID)

        val base64: String? = agencyIcon.icon_150

        /**
         * The drawable is cleared as well as hidden so a recycled row keeps no icon from an
         * earlier agency.
         */
        if (base64 == null || base64.isEmpty()) {
            holder.binding.icon.setImageDrawable(null)
            holder.binding.icon.visibility = View.GONE
        } else {
            // The icon is stored as a data URI; only the part after the prefix is decoded.
            val imageBytes: ByteArray = Base64.decode(base64.substringAfter("base64,"), Base64.NO_WRAP)
            // Glide decodes the raw image bytes itself, so any image format it supports can be
            // stored.
            Glide.with(holder.binding.icon).load(imageBytes)
                .into(holder.binding.icon)
            holder.binding.icon.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = infos.size
}
