/*
 * Base list row for a MenuItemType shown in a FlexibleAdapter list. It binds the item's icon and
 * name, matches search text against the name and, on tap, looks up the hosting activity and hands
 * the item to the subclass's openItem. Subclasses supply only openItem. When a row cannot reach a
 * HostActivity, it posts a failure message instead.
 */
package app.ui.list

import util.ContextUtils
import app.items.DataItem
import app.menu.MenuItemType
import app.message.MessageModule
import app.message2.Message2
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import app.ui.base3.HostActivity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.textview.MaterialTextView
import hu.hd.jalterix.R

abstract class FilterableListItem(item: MenuItemType)
    : DataItem<MenuItemType, FilterableListItem.ItemViewHolder>(item), IFilterable<String> {

    override fun getLayoutRes(): Int = R.layout.list_item

    override fun getItemViewType(): Int = 1

    override fun getBubbleText(position: Int) = data!!.name

    /**
     * The click listener is set on every bind and replaces the previous one, so a recycled view
     * opens the item it currently shows.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ItemViewHolder, position: Int, payloads: List<Any>) {
        super.bindBaseViewHolder(adapter, holder, position, payloads)
        holder.icon.setImageResource(data!!.iconRes)
        holder.title.setText(data!!.nameRes)
        holder.itemView.setOnClickListener { onItemClicked(it) }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) =
        ItemViewHolder(view, adapter)

    abstract fun openItem(context: HostActivity<*>, item: MenuItemType)

    /**
     * Only the name is lowercased, so the constraint must already be lowercase: for the name
     * "Settings", the constraint "sett" matches but "Sett" does not.
     */
    override fun filter(constraint: String): Boolean {
        val itemName = data!!.name.lowercase()
        return itemName.contains(constraint)
    }

    override fun getHeaderInfo(adapter: FlexibleAdapter<IFlexible<*>>, holder: ItemViewHolder, position: Int): Nothing? = null

    private fun onItemClicked(view: View) {
        val activity = ContextUtils.getActivity(view)
        if (activity != null && activity is HostActivity<*>) {
            openItem(activity, data!!)
        } else {
            MessageModule.post(Message2(R.string.start_failed_menu_item))
        }
    }

    class ItemViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val icon: AppCompatImageView = view.findViewById(R.id.icon)

        val title: MaterialTextView = view.findViewById(R.id.title)
    }
}
