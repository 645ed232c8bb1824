/*
 * Abstract FlexibleAdapter header row that owns a list of sub-items and shows or hides them.
 * bindViewHolder draws the label, adding a small count suffix when the subclass's countItems is
 * positive. It gives the title and the toggle icon one click listener, which flips the expansion
 * through the adapter and animates the icon. The expanded flag starts true, and the sub-item list
 * stays null until setSubItems runs.
 */
package app.ui.expandable

import hu.hd.jalterix.R
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import app.context.AppContext
import app.items.AbstractItem
import app.items.DataItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.ExpandableViewHolder
import com.google.android.material.textview.MaterialTextView
import animation.ViewAnimator

abstract class ExpandableItem<S : AbstractItem<*>> : DataItem<String, ExpandableItem.ViewHolder>,
    IExpandable<ExpandableItem.ViewHolder, S>, IHeader<ExpandableItem.ViewHolder> {

    /**
     * Starts true, so a new header shows its children until collapsed.
     */
    private var expanded = true

    override fun isExpanded(): Boolean = expanded

    override fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    /**
     * Null until setSubItems; hasSubItems and getSubItemCount treat null as empty.
     */
    private var subItems: ArrayList<S>? = null

    protected open fun getLabel(context: Context): String? {
        return data
    }

    /**
     * Resolves the resource through AppContext at construction and passes the text on as data.
     */
    constructor(@StringRes title: Int) : this(AppContext.getResources().getString(title))

    constructor(title: String) : super(title)

    override fun getLayoutRes(): Int {
        return R.layout.item_multi_select
    }

    override fun getItemViewType(): Int {
        return 1
    }

    override fun createViewHolder(v: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(v, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>?) {
        bindBaseViewHolder(adapter, holder, position, payloads)

        val context = holder.titleView.context

        val name = getLabel(context)

        // Passes the adapter's filtering state so the subclass can count only the children that
        // match.
        val filteredSubitemsCount = countItems(adapter.isFiltering)

        // Example: name "Fruits" with count 3 gives "FRUITS /3 db/"; bold covers the first 6
        // characters, and the rest is drawn at 9dp.
        if (name != null && filteredSubitemsCount > 0) {
            val count = "$filteredSubitemsCount db"

            val head = "${name.uppercase()} /$count/"

            val text = SpannableString(head).apply {
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0, name.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                setSpan(
                    AbsoluteSizeSpan(9, true),
                    name.length, head.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Holders are recycled, so each branch sets isAllCaps explicitly; here the name is
            // already uppercased by hand.
            holder.titleView.isAllCaps = false
            holder.titleView.setText(text, TextView.BufferType.SPANNABLE)
        } else {
            holder.titleView.isAllCaps = true
            holder.titleView.setText(name, TextView.BufferType.SPANNABLE)
        }

        // Reads isExpanded and the global position at click time, not bind time, because either
        // may have changed since binding.
        val toggleClick = View.OnClickListener {
            if (this.isExpanded) {
                animateExpander(holder.expander, false, true)
                collapse(adapter, adapter.getGlobalPositionOf(this@ExpandableItem))
            } else {
                animateExpander(holder.expander, true, true)
                expand(adapter, adapter.getGlobalPositionOf(this@ExpandableItem))
            }
        }

        holder.titleView.setOnClickListener(toggleClick)
        ViewAnimator.of(holder.expander).setOnClickListener(toggleClick)

        // Sets the icon without animation so a recycled holder shows the current state at once.
        animateExpander(holder.expander, isExpanded, false)
    }

    /**
     * Expanded means full size and upright; collapsed means 75% scale turned 180°. With anim true,
     * a 200 ms property animation reaches that state; otherwise it is set directly.
     */
    private fun animateExpander(img: AppCompatImageView, expanded: Boolean, anim: Boolean) {
        if (expanded) {
            if (anim)
                img.animate().setDuration(200)
                    .scaleY(1f).scaleX(1f)
                    .rotation(0f).start()
            else {
                img.scaleY = 1f
                img.scaleX = 1f
                img.rotation = 0f
            }
        } else {
            if (anim)
                img.animate().setDuration(200)
                    .scaleY(.75f).scaleX(.75f)
                    .rotation(180f).start()
            else {
                img.scaleY = .75f
                img.scaleX = .75f
                img.rotation = 180f
            }
        }
    }

    fun hasSubItems(): Boolean {
        return !subItems.isNullOrEmpty()
    }

    /**
     * An index out of range or an unset list gives null instead of throwing.
     */
    fun getSubItem(index: Int): S? {
        return subItems?.getOrNull(index)
    }

    /**
     * Overridable hook; by default it passes the global position straight to the adapter.
     */
    protected open fun collapse(adapter: FlexibleAdapter<IFlexible<*>>, position: Int) {
        adapter.collapse(position)
    }

    fun getSubItemCount(): Int = subItems?.size ?: 0

    protected open fun expand(adapter: FlexibleAdapter<IFlexible<*>>, position: Int) {
        adapter.expand(position)
    }

    /**
     * Copies into a new list, so later changes to the caller's list leave this item unaffected.
     */
    fun setSubItems(subList: List<S>) {
        subItems = ArrayList(subList)
    }

    /**
     * Needs setSubItems to have run; with an empty list the index is -1, and getOrNull returns
     * null.
     */
    fun getLastSubItem(): S? {
        return getSubItem(subItems!!.size - 1)
    }

    /**
     * Returns the internal list itself, so changes made through it change this item.
     */
    override fun getSubItems(): ArrayList<S>? {
        return subItems
    }

    /**
     * A result of zero drops the count suffix from the header.
     */
    protected abstract fun countItems(isFiltering: Boolean): Int

    /**
     * The same text for every position.
     */
    override fun getBubbleText(position: Int): String? {
        return this.data
    }

    protected val subItemsInternal: ArrayList<S>?
        get() = subItems

    companion object

    /**
     * Finds the title and toggle views once per inflated layout.
     */
    class ViewHolder(
        view: View, adapter: FlexibleAdapter<*>,
    ) : ExpandableViewHolder(view, adapter) {
        val titleView =
            view.findViewById<MaterialTextView>(R.id.rr_multiSelect_title)
        val expander =
            view.findViewById<AppCompatImageView>(R.id.rr_multiSelect_toggle)
    }
}
