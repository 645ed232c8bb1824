/*
 * Models one contact row of an agency, with its kind derived from the label resource alone. Phone
 * and e-mail labels are matched, and every other label, fares included, counts as web. Identity is
 * the agency, the label and the value; the icon, the verbatim flag and the fare URL play no part.
 */
package contact

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import animation.Item
import hu.hd.jalterix.R
import hu.hd.jalterix.modul.gtfs.model.Agency

/**
 * One contact of an agency (phone, e-mail, web page, fares) as a list row: its label, icon and
 * value; a tap hands it to the list's callbacks, which open it by its kind.
 */
class ContactItem(
    val agency: Agency,
    val value: String,
    @StringRes val labelRes: Int,
    @DrawableRes val iconRes: Int,
    /** the value is shown as it is, not shortened */
    val isVerbatim: Boolean = false,
    /** the agency's fare URL as resolved against its web page (the fares row) */
    val fareUrl: String? = null
) : Item {

    val isPhone: Boolean get() = labelRes == R.string.phone

    val isEmail: Boolean get() = labelRes == R.string.email

    val isWeb: Boolean get() = !isPhone && !isEmail

    /** a web value shows its path too, not only its host (the fares row) */
    val showPath: Boolean get() = fareUrl != null

    override fun isSameItem(other: Any) = equals(other)

    /** An agency has one contact of a label. */
    override fun itemId() = labelRes.toLong()

    override fun equals(other: Any?) = other is ContactItem && agency == other.agency &&
        labelRes == other.labelRes && value == other.value

    /**
     * Equal items share an agency and a label, so a hash of these two agrees with equals. The
     * value only separates items whose hashes already collide.
     */
    override fun hashCode() = 31 * agency.hashCode() + labelRes
}
