package app.ui.list

import util.ContextUtils
import holders.BaseViewHolder
import items.AdapterItem
import items.Filterable
import itembase.Colors
import app.menu.MenuItemType
import app.message.MessageModule
import app.message2.Message2
import app.ui.tree.ItemListAdapter
import app.ui.base3.HostActivity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import hu.hd.jalterix.R

/**
 * Base for menu entries shown in the filterable list; subclasses decide what opening an entry
 * does.
 */
abstract class FilterableListItem(item: MenuItemType)
    : Colors(item), Filterable<String> {

    override val layoutId: Int get() = R.layout.list_item

    override val viewType: Int get() = 1

    override fun getItemName(position: Int) = item!!.name

    override fun bindViewHolder(adapter: ItemListAdapter<AdapterItem<*>>, holder: ItemViewHolder, position: Int, payloads: List<Any>?) {
        // Base binding runs first so the icon and title set below are not overwritten.
        super.bindBaseViewHolder(adapter, holder, position, payloads)
        holder.icon.setImageResource(item!!.iconRes)
        holder.title.setText(item!!.nameRes)
        // The listener is set on every bind so a recycled view always opens the item it currently
        // shows.
        holder.itemView.setOnClickListener { onItemClicked(it) }
    }

    override fun createViewHolder(view: View, adapter: ItemListAdapter<AdapterItem<*>>) =
        ItemViewHolder(view, adapter)

    abstract fun openItem(context: HostActivity<*>, item: MenuItemType)

    override fun matchesFilter(constraint: String): Boolean {
        // Only the item name is lowercased, so the caller must pass an already lowercased
        // constraint; an empty constraint matches every item.
        val itemName = item!!.name.lowercase()
        return itemName.contains(constraint)
    }

    override fun getHeaderInfo(adapter: ItemListAdapter<AdapterItem<*>>, holder: ItemViewHolder, position: Int): Nothing? = null

    private fun onItemClicked(view: View) {
        val activity = ContextUtils.getActivity(view)
        // The view's context may not resolve to a HostActivity, so a message is posted instead of
        // opening the item.
        if (activity != null && activity is HostActivity<*>) {
            openItem(activity, item!!)
        } else {
            MessageModule.post(Message2(R.string.start_failed_menu_item))
        }
    }

    class ItemViewHolder(view: View, adapter: ItemListAdapter<*>) : BaseViewHolder(view, adapter) {
        val icon: AppCompatImageView = view.findViewById(R.id.icon)

        val title: MaterialTextView = view.findViewById(R.id.title)
    }
}
