/*
 * Binds one Route as a list row and groups it visually with the route rows directly above and
 * below. The grouping decides extra margins and, for replacement routes, a narrower coloured badge
 * and smaller fonts. bindViewHolder reads the margins stored by the latest computeMargins call, so
 * that call must come first; the lateinit field throws otherwise. A bind also picks the title
 * colour from the badge's darkness and wires an expander that reveals the description. It
 * highlights the filter text and sets handlers that open route details on click or change the long
 * name's line count on long click.
 */
package app.adapter.lines

import app.color.ColorHelper
import app.device.DensityConverter
import util.ContextUtils
import text.MarqueeUtils
import animation.ViewAnimator
import app.items.AbstractItem
import app.items.DataItem
import app.theme.Colors
import app.margins.MarginCalculator
import app.timetable.Route
import config.RouteConfig
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.view.framelayout.CustomDiagonalLayout
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.updateLayoutParams
import com.google.android.material.textview.MaterialTextView

class LineAdapterRouteInfoItem(
  data: Route
) : DataItem<Route, LineAdapterRouteInfoItem.ViewHolder>(data), IFilterable<String> {

  /**
   * Holds left, top, right and bottom margins in that order, as indices 0 to 3 are read during
   * binding.
   */
  private lateinit var lastMargins: IntArray

  override fun computeMargins(
    adapter: FlexibleAdapter<IFlexible<*>>,
    holder: ViewHolder,
    position: Int
  ): IntArray {
    // The result is cached so that bindViewHolder can add group spacing to it without computing it
    // again.
    lastMargins = MarginCalculator.calculate(
      adapter,
      holder,
      position,
      false
    )
    return lastMargins
  }

  override fun getItemViewType(): Int = 0

  override fun bindViewHolder(
    adapter: FlexibleAdapter<IFlexible<*>>,
    holder: ViewHolder,
    position: Int,
    payloads: List<Any>?
  ) {
    bindBaseViewHolder(adapter, holder, position, payloads)

    // itemAt is the item above the bound position; it is compared with this item's data to decide
    // whether the row continues a group from above.
    val itemAt = AbstractItem.getPreviousItem(adapter, position)
    val nextItemAt = AbstractItem.getNextItem(adapter, position)

    val isRouteItem = itemAt is LineAdapterRouteInfoItem
    val isNextRouteItem = nextItemAt is LineAdapterRouteInfoItem

    // Route items are assumed to always carry data; the !! throws otherwise.
    val routeCurrent: Route? = if (isRouteItem) (itemAt as LineAdapterRouteInfoItem).data!! else null
    val routeNext: Route? = if (isNextRouteItem) (nextItemAt as LineAdapterRouteInfoItem).data!! else null

    // The row above continues the group in three cases. It has the same type. Or this row is a
    // replacement sharing a non-null parentRouteKey with it. Or this row is a replacement whose
    // parent is that row itself.
    val isSameTypeAsPrevious = isRouteItem && routeCurrent!!.type == data!!.type
    val isSameParentAsPrevious = isRouteItem && data!!.isReplacement &&
        routeCurrent!!.parentRouteKey != null && routeCurrent.parentRouteKey == data!!.parentRouteKey
    val isSameStopAsPrevious = isRouteItem && data!!.isReplacement &&
        routeCurrent!!.key.equals(data!!.parentRouteKey)

    val isCurrentTopGroupHeader = isSameTypeAsPrevious || isSameParentAsPrevious || isSameStopAsPrevious

    // Against the next row only type and shared parent are checked; no key check is made in this
    // direction.
    val isSameTypeAsNext = isNextRouteItem && routeNext!!.type == data!!.type
    val isSameParentAsNext = isNextRouteItem && data!!.isReplacement &&
        routeNext!!.parentRouteKey != null && routeNext.parentRouteKey == data!!.parentRouteKey

    val isNextBottomGroupHeader = isSameTypeAsNext || isSameParentAsNext

    // Example: three routes of one type, A, B, C. A links only downward, so it is the top header.
    // B links both ways, so it is in the group but neither header. C links only upward, so it is
    // the bottom header. A lone route has isInGroup false.
    val isInGroup = isCurrentTopGroupHeader || isNextBottomGroupHeader
    val isTopGroupHeader = !isCurrentTopGroupHeader && isNextBottomGroupHeader
    val isBottomGroupHeader = isCurrentTopGroupHeader && !isNextBottomGroupHeader

    val margins = lastMargins

    val marginLeft = margins[0]
    var marginTop = margins[1]
    val marginRight = margins[2]
    var marginBottom = margins[3]

    // The defaults are a 70dp badge and 10dp vertical text padding; replacement rows in a group
    // override both below.
    var imageViewWidth = DensityConverter.dpToPxInt(70)
    DensityConverter.dpToPxMapRect(0, 10, 0, 10) { l, t, r, b ->
      applyHeaderPadding(holder, l, t, r, b)
    }

    var nameFont = 14f
    var longNFont = 14f

    if (isInGroup) {
      // The top header gets an extra 8dp above it only when the row above is a route from a
      // different group, which separates the two groups.
      if (isRouteItem && isTopGroupHeader) {
        marginTop += DensityConverter.dpToPxInt(8)
      }
      if (isNextRouteItem && isBottomGroupHeader) {
        marginBottom += DensityConverter.dpToPxInt(8)
      }

      // Replacement rows in a group get a 55dp badge, 8dp padding and 12sp fonts. This padding
      // call sets the same container padding as the header padding above, so it replaces that
      // 10dp.
      if (data!!.isReplacement) {
        imageViewWidth = DensityConverter.dpToPxInt(55)
        DensityConverter.dpToPxMapRect(0, 8, 0, 8) { l, t, r, b ->
          applyContentPadding(holder, l, t, r, b)
        }

        nameFont = 12f
        longNFont = 12f
      }
    }

    val backgroundColor = data!!.routeType.color2
    // White text is chosen when the badge colour is dark, and that choice also decides the title
    // shadow below.
    val shouldUseWhiteText = ColorHelper.isDark(backgroundColor)

    holder.title.text = data!!.shortName
    holder.title.setTextColor(if (shouldUseWhiteText) Colors.inverseTextColor else Colors.primaryTextColor)
    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameFont)

    holder.headerBackground.background =
      ColorDrawable(backgroundColor)

    holder.longName.setTextSize(TypedValue.COMPLEX_UNIT_SP, longNFont)
    holder.longName.setTextColor(Colors.secondaryTextColor)
    // Long name and description are indented by badge width plus 5dp: 75dp by default, 60dp for
    // grouped replacements.
    holder.longName.setPaddingRelative(
      (DensityConverter.dpToPxInt(5) + imageViewWidth),
      0,
      0,
      0
    )
    holder.description.setPaddingRelative(
      (DensityConverter.dpToPxInt(5) + imageViewWidth),
      0,
      0,
      0
    )
    // The description, the single-line state and the expander rotation are reset on each bind,
    // because a recycled holder may still show the previous route's expanded state.
    holder.description.visibility = View.GONE
    holder.longName.setSingleLine(true)

    holder.expander.rotation = 0f

    // The rotation target is read before visibility flips: opening rotates the expander to 45
    // degrees, and closing turns it back to 0. The long name is single-line only while the
    // description is hidden.
    if (!data!!.description.isNullOrEmpty()) {
      // enable expander
      holder.expander.setOnClickListener { view ->
        holder.expander.animate().rotation(
          if (holder.description.visibility == View.VISIBLE) 0f
          else 45f
        ).start()
        holder.description.visibility =
          if (holder.description.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        holder.longName.setSingleLine(holder.description.visibility != View.VISIBLE)
      }
      holder.expander.visibility = View.VISIBLE
    } else {
      // The listener is cleared so that a recycled holder does not toggle a description this route
      // lacks.
      holder.expander.setOnClickListener(null)
      holder.expander.visibility = View.GONE
    }

    if (shouldUseWhiteText) {
      holder.title.setShadowLayer(
        4f,
        1f,
        1f,
        holder.title.resources.getColor(R.color.material_black_464f5a)
      )
    } else {
      holder.title.setShadowLayer(0f, 0f, 0f, 0)
    }

    holder.icon.setColorFilter(
      holder.icon.context.resources.getColor(data!!.routeType.colorRes)
    )

    // Any failure to read the filter is swallowed and treated as no active filter.
    var filterConstraint: String? = null
    try {
      filterConstraint = adapter.getFilter(String::class.java)
    } catch (_: Throwable) {
    }

    // While filtering, the matched constraint is highlighted in the texts; an empty long name is
    // bound plainly, and an empty description is skipped and keeps whatever it showed before.
    if (!filterConstraint.isNullOrEmpty()) {
      if (!data!!.longName.isNullOrEmpty()) {
        MarqueeUtils.apply(
          holder.longName,
          data!!.longName,
          filterConstraint,
          Colors.primaryTextColor
        )
      } else {
        bindLongName(holder)
      }

      if (!data!!.description.isNullOrEmpty()) {
        MarqueeUtils.apply(
          holder.description,
          data!!.description!!,
          filterConstraint,
          Colors.primaryTextColor
        )
      }
    } else {
      bindLongName(holder)

      bindDescription(holder)
    }

    // Details open 125 ms after the tap through a posted runnable. A long press switches the long
    // name's line mode and returns true to consume the event.
    ViewAnimator.applyAnimationOnClick(holder.content).click { view ->
      view.postDelayed(
        {
          openRouteDetails(view, this@LineAdapterRouteInfoItem)
        },
        125
      )
    }.longClick { view ->
      toggleLongNameLines(holder, view)
      true
    }.duration(50)

    // The item view's layout params must be MarginLayoutParams for the grouped margins to apply.
    holder.itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
      setMargins(
        marginLeft,
        marginTop,
        marginRight,
        marginBottom
      )
    }

    // The badge frame takes the chosen width of 70dp or 55dp.
    holder.diagonalBackgroundParent.updateLayoutParams {
      width = imageViewWidth
    }
  }

  private fun openRouteDetails(view: View, item: LineAdapterRouteInfoItem) {
    // ContextUtils.findContext is tried first; the view's own context is used when it returns
    // null.
    val context = ContextUtils.findContext(view) ?: view.context
    FlowHelper.logClick(FlowHelper.ClickType.ROUTE_LINE_SELECTED)
    RouteConfig.Builder().configure(item.data!!)
      .start(context)
  }

  override fun createViewHolder(
    view: View,
    adapter: FlexibleAdapter<IFlexible<*>>
  ): ViewHolder = ViewHolder(view, adapter)

  /**
   * The fast-scroll bubble shows the short name, or null when the item has no data.
   */
  override fun getBubbleText(position: Int): String? = data?.shortName

  override fun getLayoutRes(): Int = R.layout.item_routeline_route_base

  /**
   * Filtering is delegated to Route.matches; an item without data throws here.
   */
  override fun filter(constraint: String): Boolean = data!!.matches(constraint)

  class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(
    view,
    adapter
  ) {
    // The root view must be a FrameLayout, or the cast fails when the holder is created.
    private val container = view as FrameLayout
    val content = view.findViewById<FrameLayout>(R.id.item_linemenu_base_layout)

    val diagonalBackgroundParent =
      view.findViewById<CustomDiagonalLayout>(R.id.item_linemenu_diagonalbackground_main_frame_layout)

    val headerBackground = view.findViewById<View>(R.id.mainView)
    val textContainer: LinearLayout = view.findViewById(R.id.item_linemenu_base_textlayout)

    val title: MaterialTextView = view.findViewById(R.id.item_linemenu_base_title)
    val longName: MaterialTextView = view.findViewById(R.id.item_linemenu_base_longname)
    val description: MaterialTextView = view.findViewById(R.id.item_linemenu_base_description)
    val expander: AppCompatImageView = view.findViewById(R.id.item_linemenu_base_expander)
    val icon: AppCompatImageView = view.findViewById(R.id.item_linemenu_base_icon)
  }

  private fun applyHeaderPadding(
    holder: LineAdapterRouteInfoItem.ViewHolder,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
  ) {
    holder.textContainer.setPaddingRelative(left, top, right, bottom)
  }

  /**
   * It sets the same text-container padding as applyHeaderPadding, so whichever runs last during a
   * bind wins.
   */
  private fun applyContentPadding(
    holder: LineAdapterRouteInfoItem.ViewHolder,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
  ) {
    holder.textContainer.setPaddingRelative(left, top, right, bottom)
  }

  private fun toggleLongNameLines(
    holder: LineAdapterRouteInfoItem.ViewHolder,
    view: View
  ) {
    // A long name limited to one line becomes multi-line; any other becomes single-line.
    holder.longName.setSingleLine(holder.longName.maxLines != 1)
  }

  private fun bindDescription(holder: LineAdapterRouteInfoItem.ViewHolder) {
    holder.description.text = data!!.description
  }

  private fun bindLongName(holder: LineAdapterRouteInfoItem.ViewHolder) {
    holder.longName.text = data!!.longName
  }
}
