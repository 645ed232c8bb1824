/*
 * Binds a row holding an optional icon and a title, both taken from a HeaderItem, with an optional
 * colour filter on the icon.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import android.view.View
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.RelativeRowBinding
import delegates.BaseItemDelegate
import app.ui.items.HeaderItem

class IconTextHolder : BaseItemDelegate<HeaderItem>() {

    override val layoutRes: Int get() =
        R.layout.row_relative
    override fun bind(model: HeaderItem, rootView: View, metadata: ItemMetadata) {
        val binding = RelativeRowBinding.bind(rootView)
        // With no icon the title goes through plain setText; with an icon it goes through
        // applyTitle.
        if (model.icon() == null) {
            // Clearing the drawable here, and the colour filter below, keeps a recycled row from
            // showing the previous item's icon or tint.
            binding.icon.setImageDrawable(null)
            binding.text.setText(model.title())
        } else {
            binding.icon.setImageDrawable(model.icon())
            BaseItemDelegate.applyTitle(binding.text, model.title())
        }

        if (model.tint() == null)
            binding.icon.colorFilter = null
        else
            binding.icon.setColorFilter(model.tint()!!)
    }
}
