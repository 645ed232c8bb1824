/*
 * Adapts a row model type to ItemModule. Construction registers the layout and sends each bind to
 * bind with the row's root view. Subclasses can reset a recycled swipe offset and add a long-press
 * favourite menu. RouteListController must set callbacks before any row calls listener(), or the
 * lateinit property throws.
 */
package delegates

import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import animation.Item
import app.adapter.module2.ItemModule
import app.favorites.FavoritesManager
import app.swipe.Metadata as ItemMetadata
import app.ui.routelist.RouteListController
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel

/**
 * The row module of the route lists (favourites, search, places, stops ...): one model class, its
 * layout and how a row of it is bound. The list's [callbacks] hear the row's taps.
 */
abstract class BaseItemDelegate<M : Item> : ItemModule<M>() {

    /** The list's callbacks, set by RouteListController before the rows are built. */
    lateinit var callbacks: RouteListController.Callbacks

    @get:LayoutRes
    abstract val layoutRes: Int

    abstract fun bind(item: M, view: View, metadata: ItemMetadata)

    /**
     * Runs in the base constructor, so layoutRes is read before a subclass's own initializers have
     * run and must not depend on them.
     */
    init {
        configure { value = layoutRes }
        // Every bind, whether first or repeated, reaches bind with the binder's root view.
        setOnBind { model, viewBinder, metadata -> bind(model, viewBinder.rootView, metadata) }
    }

    /**
     * Throws while callbacks is still unset.
     */
    fun listener(): RouteListController.Callbacks = callbacks

    /**
     * A row that shows another item than before starts unswiped: a recycled view may still carry
     * the offset of a swipe on the row it showed.
     */
    protected fun bindSwipe(binding: ViewBinding, metadata: ItemMetadata) {
        // When the same item is bound again, its current offset is kept, so a swipe in progress
        // survives the update.
        if (!metadata.isRebinding) {
            binding.root.translationX = 0f
        }
    }

    /**
     * A long press on [view] opens a menu at [anchor] that adds [favorite] to the favourites or
     * removes it from them; the callbacks hear while the menu shows.
     */
    protected fun setupCustomSwipe(view: View, anchor: View, favorite: BaseFavoriteModel) {
        view.setOnLongClickListener {
            // The favourite state arrives through a callback, so the menu is built only once the
            // answer is known. The long press has already been consumed by then.
            FavoritesManager.isFavorited(favorite) { isFavorite ->
                PopupMenu(anchor.context, anchor).apply {
                    // A single entry whose text offers the opposite of the current state.
                    menu.add(if (isFavorite) R.string.favorite_remove else R.string.favorite_add)
                    setOnMenuItemClickListener {
                        // Both changes pass an empty completion, so nothing here reacts to their
                        // result.
                        if (isFavorite) FavoritesManager.remove(favorite) {} else FavoritesManager.add(favorite) {}
                        true
                    }
                    setOnDismissListener { listener().onPopupShowing(false) }
                    // Reported before show. The dismiss listener reports false whether an entry
                    // was picked or the menu was cancelled.
                    listener().onPopupShowing(true)
                    show()
                }
            }
            // Consumes the long press, so no click follows it.
            true
        }
    }

    companion object {
        /**
         * Sets a row's title; a [gravity] of zero or more aligns it (vertically centred), a
         * negative one keeps the alignment the layout gives.
         */
        fun applyTitle(textView: TextView, text: CharSequence, gravity: Int = -1) {
            if (gravity >= 0) {
                // For example, Gravity.START gives start-aligned text that is centred vertically,
                // and 0 gives vertical centring only.
                textView.gravity = gravity or Gravity.CENTER_VERTICAL
            }
            // SPANNABLE makes the view keep its text as a Spannable.
            textView.setText(text, TextView.BufferType.SPANNABLE)
        }
    }
}
