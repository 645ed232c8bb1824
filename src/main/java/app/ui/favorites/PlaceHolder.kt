/*
 * Binds a place list row as one line of text holding the place's name, with no click or swipe
 * handling; the metadata argument is unused.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import android.view.View
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.TextRowBinding
import delegates.BaseItemDelegate
import items.PlaceListItem

class PlaceHolder : BaseItemDelegate<PlaceListItem>() {

    override val layoutRes: Int get() =
        R.layout.row_text
    override fun bind(model: PlaceListItem, rootView: View, metadata: ItemMetadata) {
        val binding = TextRowBinding.bind(rootView)
        val place = model.place()
        binding.text.setText(place.name)
    }
}
