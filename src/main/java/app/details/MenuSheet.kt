/*
 * Provides the base menu bottom sheet, plus a serializable Builder that carries its title,
 * subtitle, icon, items and flags. A Builder subclass builds the sheet and puts itself into the
 * fragment arguments. The sheet reads it back lazily and onCreateView draws the header and the
 * list from it. Item clicks reach MenuAdapter, which ignores ids that are not among the builder's
 * items and first asks onOptionRequired. If that returns false, the sheet slides away and the
 * action is sent to MoreOptionsNotifier. Subclasses change the reported screen and may handle
 * actions themselves.
 */
package app.details

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base2.BaseActivity
import app.context.AppContext
import app.items.AbstractItem
import app.items.ItemBuilder
import app.maps.ClipboardHelper
import app.model.route.RouteDetailsAction
import app.notifier.MoreOptionsNotifier
import app.sheet.SheetDialogFragment
import app.ui.binding.RecyclerCardBinding
import eu.davidea.flexibleadapter.FlexibleAdapter as ItemListAdapter
import util.ContextUtils
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import java.io.Serializable
import java.lang.ref.WeakReference

open class MenuSheet : SheetDialogFragment<BaseActivity<*>, RecyclerCardBinding>(), MoreOptionsNotifier.MoreOptionsListener {

	// The builder is passed in through the fragment arguments
	protected val builder: Builder<*, *> by lazy {
		// The builder is read on first use, so the arguments must already be set by then;
		// readBuilder throws if the key is missing.
		readBuilder(this)
	}

	override fun getScreenContent(): FlowHelper.ScreenContent = FlowHelper.ScreenContent.BS_MORE_OPTIONS

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = RecyclerCardBinding.inflate(inflater, container, false)

		isCancelable = builder.isCancelable

		imageViewView.setImageResource(builder.iconRes)

		if (builder.hasIconTint) {
			// The !! cannot fail here, because hasIconTint has just confirmed that the tint is not
			// null.
			imageViewView.setColorFilter(builder.iconTint!!, PorterDuff.Mode.SRC_ATOP)
		}

		secondaryTextView.animateText(builder.title)
		// A null or empty subtitle is replaced by the empty-subtitle error string.
		primaryTextView.animateText(if (builder.hasSubTitle) builder.subTitle else resources.getString(R.string.error_sub_title_empty))

		// The items are cast unchecked to AbstractItem, so each item type given to a builder must
		// in fact be one.
		binding.list.adapter = MenuAdapter(this, builder.items as List<AbstractItem<*>>?)

		if (builder.isLongClickEnabled) {
			headerView.setOnLongClickListener { onTitleLongClick(this, it) }
			headerView.isClickable = true
			headerView.isFocusable = true
			ContextUtils.setSelectableBackground(headerView)
		} else {
			headerView.setOnLongClickListener(null)
			headerView.isClickable = false
			headerView.isFocusable = false
			headerView.background = null
		}

		return super.onCreateView(inflater, container, savedInstanceState)
	}

	/**
	 * By default no action is handled here, so every listed item ends in a dismiss followed by a
	 * notification.
	 */
	override fun onOptionRequired(id: RouteDetailsAction, payloads: Array<Serializable>?) = false

	class DefaultBuilder : Builder<MenuSheet, ItemBuilder>() {
		override fun build(): MenuSheet = createInstance(this)
	}

	class MenuAdapter : ItemListAdapter<AbstractItem<*>> {
		/**
		 * The reference is weak, so the adapter does not keep the sheet alive; clicks after the
		 * sheet is collected are dropped.
		 */
		private val parentRef: WeakReference<MenuSheet>

		constructor(parent: MenuSheet, list: List<AbstractItem<*>>?) : super(list) {
			parentRef = WeakReference(parent)
		}

		fun onItemClick(id: RouteDetailsAction, payloads: Array<Serializable>?) {
			parentRef.get()?.let { self ->
				if (self.builder.hasMenuItem(id)) {
					if (!self.onOptionRequired(id, payloads)) {
						// The notification is passed to dismissBySlide as its block.
						self.dismissBySlide { notifyMenuItem(id, payloads) }
					}
				}
			}
		}

		private companion object {
			private fun notifyMenuItem(id: RouteDetailsAction, payloads: Array<Serializable>?) {
				MoreOptionsNotifier.instance.requireOption(id, payloads)
			}
		}
	}

	/**
	 * The builder is Serializable because the whole object is put into the arguments Bundle, so
	 * every field, including each item, must serialize too.
	 */
	abstract class Builder<D : MenuSheet, I : ItemBuilder>
		: Serializable {
		var title: String? = null
			private set
		private var cancelable: Boolean = true
		var message: String? = null
			private set
		var footer: String? = null
			private set
		var iconRes = 0
			private set
		var iconTint: Int? = null
			private set
		var subTitle: String? = null
			private set
		private var longClickEnabled = false
		var items: List<I>? = null
			private set

		fun setTitle(title: String?): Builder<D, I> {
			this.title = title
			return this
		}

		fun setTitle(title: Int): Builder<D, I> {
			this.title = AppContext.getResources().getString(title)
			return this
		}

		fun setSubTitle(subTitle: Int): Builder<D, I> {
			return setSubTitle(AppContext.getResources().getString(subTitle))
		}

		fun setSubTitle(subTitle: String?): Builder<D, I> {
			this.subTitle = subTitle
			return this
		}

		fun setIconRes(icon: Int): Builder<D, I> {
			iconRes = icon
			return this
		}

		fun setFooter(text: String?): Builder<D, I> {
			footer = text
			return this
		}

		fun setItems(items: List<I>): Builder<D, I> {
			// Copies the list, so later changes to the caller's list do not reach the builder.
			this.items = ArrayList(items)
			return this
		}

		fun keepDefaults(): Builder<D, I> {
			return this
		}

		fun hasMenuItem(menuID: RouteDetailsAction): Boolean {
			// Null items report no match; otherwise any item with an equal menu id counts.
			return if (items == null) {
				false
			} else {
				items!!.any { m: I -> m.getMenuId() == menuID }
			}
		}

		fun enableLongClick(): Builder<D, I> {
			longClickEnabled = true
			return this
		}

		fun setItemsVarargs(vararg items: I): Builder<D, I> {
			return setItems(items.asList())
		}

		fun setCancelable(cancelable: Boolean): Builder<D, I> {
			this.cancelable = cancelable
			return this
		}

		fun setMessage(text: String?): Builder<D, I> {
			message = text
			return this
		}

		val isCancelable: Boolean
			get() = cancelable

		val isLongClickEnabled: Boolean
			get() = longClickEnabled

		val hasMessage: Boolean
			get() = !message.isNullOrEmpty()

		val hasIconTint: Boolean
			get() = iconTint != null

		/**
		 * False for both null and empty item lists.
		 */
		val hasItems: Boolean
			get() = items?.isEmpty() == false

		val hasSubTitle: Boolean
			get() = !subTitle.isNullOrEmpty()

		abstract fun build(): D
	}

	companion object {
		private fun createInstance(builder: DefaultBuilder): MenuSheet = MenuSheet().also {
			it.arguments = Bundle().also {
				it.putSerializable("BUNDLE_DATA_TAG", builder)
			}
		}

		private fun readBuilder(sheet: MenuSheet): Builder<*, *> {
			return sheet.getArgumentValue("BUNDLE_DATA_TAG", Builder::class)!!
		}

		// Copies the message (or the title) to the clipboard and confirms it with a toast
		private fun onTitleLongClick(sheet: MenuSheet, view: View): Boolean {
			// A non-empty message is copied; otherwise the title is used, and a null title becomes
			// the text "null".
			val content = if (sheet.builder.hasMessage) {
				sheet.builder.message!!
			} else {
				sheet.builder.title.toString()
			}

			// The footer is passed to the clipboard helper along with the content.
			val isCopied = ClipboardHelper.copyToClipboard(sheet.context, sheet.builder.footer, content)

			if (isCopied) {
				// The toast appears only when the copy reports success, and it shows the title
				// even when the message was copied.
				sheet.onMessage(sheet.resources.getString(R.string.toast_string_copied) + '\n' + sheet.builder.title)
			}

			// Returns true on every path, so the long press always counts as handled.
			return true
		}
	}
}
