/*
 * A FlexibleAdapter row for a menu sheet, built by an ItemBuilderStep subclass. The constructor
 * copies the builder's values once. Binding fills the icon, icon text, title and subtitle, and
 * hides the optional ones when they are empty. A tap passes the row's action and payloads to the
 * adapter, but only when it is a MenuSheet.MenuAdapter and an action was set.
 */
package app.items

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.context.AppContext
import app.details.MenuSheet
import app.model.route.RouteDetailsAction
import com.google.android.material.textview.MaterialTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import hu.hd.jalterix.R
import java.io.Serializable

/**
 * One row of a menu sheet: an icon (optionally with a short text on it), a title and a subtitle.
 * A tap hands the row's action and payloads to the sheet's [MenuSheet.MenuAdapter].
 */
open class ItemBuilder(builder: ItemBuilderStep<*, *>) : AbstractItem<ItemBuilder.ViewHolder>() {

	/**
	 * Values are read once here; changing the builder afterwards does not change this row.
	 */
	private val menuId: RouteDetailsAction? = builder.menuId
	private val title: String? = builder.title
	private val subTitle: String? = builder.subTitle
	private val iconRes: Int = builder.iconRes
	private val iconText: String? = builder.iconText
	/**
	 * This is the builder's array itself, not a copy, and it is what a tap hands on.
	 */
	val payloads: Array<Serializable>? = builder.payloads

	fun getMenuId(): RouteDetailsAction? = menuId

	override fun getLayoutRes(): Int = R.layout.item_menu_action

	override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder = ViewHolder(view, adapter)

	override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
		holder.icon.setImageResource(iconRes)
		holder.iconText.text = iconText
		// Null and empty text both hide the icon label; the subtitle below follows the same rule.
		holder.iconText.visibility = if (iconText.isNullOrEmpty()) View.GONE else View.VISIBLE
		holder.title.text = title
		holder.subtitle.text = subTitle
		holder.subtitle.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
		// The listener is set on every bind and replaces the one a recycled holder had.
		holder.itemView.setOnClickListener {
			val menuAdapter = adapter as? MenuSheet.MenuAdapter
			if (menuId != null && menuAdapter != null) {
				// this.payloads is the row's field; the bind parameter of the same name, the
				// adapter's change payloads, is not used here.
				menuAdapter.onItemClick(menuId, this.payloads)
			}
		}
	}

	class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
		val icon: AppCompatImageView = view.findViewById(R.id.icon)
		val iconText: MaterialTextView = view.findViewById(R.id.icon_text)
		val title: MaterialTextView = view.findViewById(R.id.title)
		val subtitle: MaterialTextView = view.findViewById(R.id.subtitle)
	}

	/**
	 * Collects the row's values; [S] is the type of the payload values handed back on a tap.
	 */
	abstract class ItemBuilderStep<T : ItemBuilder, S : Serializable> : Serializable {
		/**
		 * Defaults: no action, no texts, icon 0 and no payloads.
		 */
		internal var menuId: RouteDetailsAction? = null
		internal var title: String? = null
		internal var subTitle: String? = null
		internal var iconRes: Int = 0
		internal var iconText: String? = null
		internal var payloads: Array<Serializable>? = null

		fun setId(id: RouteDetailsAction): ItemBuilderStep<T, S> {
			menuId = id
			return this
		}

		fun setAction(action: RouteDetailsAction): ItemBuilderStep<T, S> = setId(action)

		fun setTitle(title: String?): ItemBuilderStep<T, S> {
			this.title = title
			return this
		}

		/**
		 * The string is resolved at once through AppContext's resources, so the row keeps the text
		 * as it was when the row was built.
		 */
		fun setTitle(titleRes: Int): ItemBuilderStep<T, S> = setTitle(AppContext.getResources().getString(titleRes))

		fun setTitleRes(titleRes: Int): ItemBuilderStep<T, S> = setTitle(titleRes)

		fun setSubTitle(subTitle: String?): ItemBuilderStep<T, S> {
			this.subTitle = subTitle
			return this
		}

		fun setSubTitle(subTitleRes: Int): ItemBuilderStep<T, S> = setSubTitle(AppContext.getResources().getString(subTitleRes))

		fun setSubtitleRes(subTitleRes: Int): ItemBuilderStep<T, S> = setSubTitle(subTitleRes)

		fun setSubTitleText(subTitle: String?): ItemBuilderStep<T, S> = setSubTitle(subTitle)

		/**
		 * setSubTitle, setMessage, setMessageRes and setDescription all write the subtitle, so the
		 * last call wins.
		 */
		fun setMessage(message: String?): ItemBuilderStep<T, S> = setSubTitle(message)

		fun setMessageRes(messageRes: Int): ItemBuilderStep<T, S> = setSubTitle(messageRes)

		fun setDescription(descriptionRes: Int): ItemBuilderStep<T, S> = setSubTitle(descriptionRes)

		fun setIconRes(iconRes: Int): ItemBuilderStep<T, S> {
			this.iconRes = iconRes
			return this
		}

		fun setIcon(iconRes: Int): ItemBuilderStep<T, S> = setIconRes(iconRes)

		fun setIconText(text: String?): ItemBuilderStep<T, S> {
			iconText = text
			return this
		}

		/**
		 * The URL is handed back as the first payload.
		 */
		fun setUrl(url: String): ItemBuilderStep<T, S> = setData(url)

		/**
		 * Replaces any earlier payloads with a new array of the given values; setUrl puts the URL
		 * first. A call with no values leaves an empty array, not null.
		 */
		fun setData(vararg data: Serializable): ItemBuilderStep<T, S> {
			payloads = arrayOf(*data)
			return this
		}

		abstract fun build(): T
	}

	/**
	 * The plain builder; its build() returns an ItemBuilder made from it.
	 */
	class Builder : ItemBuilderStep<ItemBuilder, Serializable>() {
		override fun build(): ItemBuilder = ItemBuilder(this)
	}
}
