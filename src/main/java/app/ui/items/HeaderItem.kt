/*
 * Models a section header row whose icon, tint and title are read from resources through the app
 * context each time they are asked for, not cached. Equality compares all three resource ids,
 * while the list's id and the hash come from the title alone.
 */
package app.ui.items

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import animation.Item
import app.context.AppContext

/**
 * A section header of the route lists: a title with an optional icon, tinted when a tint is given.
 */
class HeaderItem(
    @DrawableRes private val iconRes: Int?,
    @ColorRes private val tintRes: Int?,
    @StringRes private val titleRes: Int
) : Item {

    /**
     * Null when no icon resource was given.
     */
    fun icon(): Drawable? = iconRes?.let { AppContext.context.getDrawable(it) }

    /** the tint colour of the icon */
    fun tint(): Int? = tintRes?.let { AppContext.context.getColor(it) }

    fun title(): String = AppContext.context.getString(titleRes)

    override fun isSameItem(other: Any) = equals(other)

    /** A list holds one header of a title. */
    override fun itemId() = titleRes.toLong()

    override fun equals(other: Any?) = other is HeaderItem && titleRes == other.titleRes &&
        iconRes == other.iconRes && tintRes == other.tintRes

    /**
     * Equal headers share a title, so a hash on the title alone agrees with equals.
     */
    override fun hashCode() = titleRes
}
