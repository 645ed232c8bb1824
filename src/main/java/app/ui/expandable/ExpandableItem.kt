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
import app.ui.tree.FastAdapter
import com.google.android.material.textview.MaterialTextView
import recycler.AdapterItem
import recycler.Expandable
import recycler.SubItemContainer
import animation.ViewAnimator
import holders.BaseViewHolder
import base.Colors

abstract class ExpandableItem<S : AbstractItem<*>> : Colors, Expandable,
    SubItemContainer, ExpandableSupport {

    override var isExpanded = true

    private var subItems: ArrayList<S>? = null

    protected open fun getLabel(context: Context): String? {
        return title
    }

    constructor(@StringRes title: Int) : this(AppContext.getResources().getString(title))

    constructor(title: String) : super(title)

    override fun getLayoutResId(): Int {
        return R.layout.item_multi_select
    }

    override fun getViewType(): Int {
        return 1
    }

    override fun createViewHolder(v: View, adapter: FastAdapter<AdapterItem<*>>): ViewHolder {
        return ViewHolder(v, adapter)
    }

    override fun bindView(adapter: FastAdapter<AdapterItem<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
        super.bindView(adapter, holder, position, payloads)

        val context = holder.titleView.context

        val name = getLabel(context)

        val filteredSubitemsCount = countItems(adapter.isFiltering)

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

            holder.titleView.isAllCaps = false
            holder.titleView.setText(text, TextView.BufferType.SPANNABLE)
        } else {
            holder.titleView.isAllCaps = true
            holder.titleView.setText(name, TextView.BufferType.SPANNABLE)
        }

        val toggleClick = View.OnClickListener {
            if (this.isExpanded) {
                animateExpander(holder.expander, false, true)
                collapse(adapter, adapter.getPosition(this@ExpandableItem))
            } else {
                animateExpander(holder.expander, true, true)
                expand(adapter, adapter.getPosition(this@ExpandableItem))
            }
        }

        holder.titleView.setOnClickListener(toggleClick)
        ViewAnimator.of(holder.expander).setOnClickListener(toggleClick)

        animateExpander(holder.expander, isExpanded, false)
    }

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

    fun getSubItem(index: Int): S? {
        return subItems?.getOrNull(index)
    }

    protected open fun collapse(adapter: FastAdapter<AdapterItem<*>>, position: Int) {
        adapter.collapse(position)
    }

    fun getSubItemCount(): Int = subItems?.size ?: 0

    protected open fun expand(adapter: FastAdapter<AdapterItem<*>>, position: Int) {
        adapter.expand(position)
    }

    fun setSubItems(subList: List<S>) {
        subItems = ArrayList(subList)
    }

    fun getLastSubItem(): S? {
        return getSubItem(subItems!!.size - 1)
    }

    override fun getSubItems(): ArrayList<S>? {
        return subItems
    }

    protected abstract fun countItems(isFiltering: Boolean): Int

    override fun getTitleFor(position: Int): String? {
        return this.title
    }

    protected val subItemsInternal: ArrayList<S>?
        get() = subItems

    companion object

    class ViewHolder(
        view: View, adapter: FastAdapter<*>,
    ) : BaseViewHolder(view, adapter) {
        val titleView =
            view.findViewById<MaterialTextView>(R.id.rr_multiSelect_title)
        val expander =
            view.findViewById<AppCompatImageView>(R.id.rr_multiSelect_toggle)
    }
}
