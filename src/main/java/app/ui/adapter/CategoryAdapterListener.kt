/*
 * Shows every NewsSource as a chip in enum order and leaves selection state and click handling to
 * subclasses. Each bind asks isCategorySelected for the outline style, so a subclass must notify
 * the adapter after changing selection for chips to restyle. Stable ids come from the enum
 * ordinal, which keeps ids unique and fixed because the list never changes.
 */
package app.ui.adapter

import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.device.DensityConverter
import app.model.route.NewsSource
import app.ui.binding.ChipBinding
import hu.hd.jalterix.R

abstract class CategoryAdapterListener :
    RecyclerView.Adapter<CategoryAdapterListener.CategoryViewHolder>() {

    /**
     * Copied once from NewsSource.entries; the adapter never adds or removes items.
     */
    private val categories: ArrayList<NewsSource> = ArrayList(NewsSource.entries)

    class CategoryViewHolder(val binding: ChipBinding) : RecyclerView.ViewHolder(binding.root)

    abstract fun isCategorySelected(category: NewsSource): Boolean
    abstract fun onCategoryClicked(category: NewsSource)
    abstract fun onCategoryLongClicked(category: NewsSource)

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(
            ChipBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        val isMenetbrand = NewsSource.MENETBRAND == category

        applyChipStyle(category, holder)

        // Holders are recycled, so the non-branded branch must clear any icon that an earlier
        // MENETBRAND bind may have set.
        if (isMenetbrand) {
            holder.binding.faElementChip.setChipIconResource(R.drawable.logo)
            holder.binding.faElementChip.isChipIconVisible = true
        } else {
            holder.binding.faElementChip.chipIcon = null
            holder.binding.faElementChip.isChipIconVisible = false
        }

        holder.binding.faElementChip.setText(category.visibleName)

        holder.binding.faElementChip.setOnClickListener { view ->
            handleCategoryClick(category, view)
        }

        holder.binding.faElementChip.setOnLongClickListener { view ->
            handleCategoryLongClick(category, view)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    override fun getItemCount(): Int = categories.size

    override fun getItemId(position: Int): Long = categories[position].ordinal.toLong()

    private fun applyChipStyle(category: NewsSource, holder: CategoryViewHolder) {
        // Selected chips get a 2 dp outline in the selected color, and others a 1 dp outline in
        // the normal border color.
        if (isCategorySelected(category)) {
            holder.binding.faElementChip.chipStrokeWidth =
                DensityConverter.dpToPxFloat(2)
            holder.binding.faElementChip.setChipStrokeColorResource(R.color.chip_border_selected)
        } else {
            holder.binding.faElementChip.chipStrokeWidth =
                DensityConverter.dpToPxFloat(1)
            holder.binding.faElementChip.setChipStrokeColorResource(R.color.chip_border)
        }
    }

    private fun handleCategoryClick(category: NewsSource, view: View) {
        // Only the tap gives haptic feedback; a long press passes straight to the subclass.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        onCategoryClicked(category)
    }

    private fun handleCategoryLongClick(category: NewsSource, view: View) {
        onCategoryLongClicked(category)
    }
}
