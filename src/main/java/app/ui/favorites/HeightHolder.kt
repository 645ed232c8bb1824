/*
 * Binds a spacer row whose height comes from the item in dp, converted to pixels for the row's
 * root view.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import android.view.View
import app.device.DensityConverter
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.RootViewBinding
import delegates.BaseItemDelegate
import items.HeightItem

class HeightHolder : BaseItemDelegate<HeightItem>() {

    override val layoutRes: Int get() =
        R.layout.row_height

    override fun bind(model: HeightItem, rootView: View, metadata: ItemMetadata) {
        val binding = RootViewBinding.bind(rootView)
        val height = model.height()
        // Assigning layoutParams back, rather than only changing them, makes the view request a
        // new layout with the new height.
        binding.root.let { view ->
            view.layoutParams = view.layoutParams.also { params ->
                params.height = DensityConverter.dpToPxIntForView(height, view)
            }
        }
    }
}
