/*
 * Fills an info row with the contact's icon and label resources. The description is chosen by the
 * contact's flags in a fixed order: verbatim first, then web, then phone, then the raw value.
 * Clicks are routed to the listener together with the contact's agency.
 */
package app.ui.favorites

import hu.hd.jalterix.R
import android.net.Uri
import android.telephony.PhoneNumberUtils
import android.view.View
import app.swipe.Metadata as ItemMetadata
import app.ui.binding.ItemInfoBinding
import delegates.BaseItemDelegate
import contact.ContactItem
import java.util.Locale

/**
 * Contact/link row: shows the value as a shortened link, a formatted phone number or plain text.
 */
class ContactDelegate : BaseItemDelegate<ContactItem>() {

    override val layoutRes: Int
        get() = R.layout.item_info

    override fun bind(item: ContactItem, view: View, metadata: ItemMetadata) {
        val binding = ItemInfoBinding.bind(view)
        bindSwipe(binding, metadata)

        val description = when {
            item.isVerbatim -> item.value
            item.isWeb -> {
                val uri = Uri.parse(item.value)
                val host = uri.host?.replace("www.", "") ?: uri.toString()
                val path = uri.path

                var ending = host
                if (item.showPath) {
                    ending += path.orEmpty()
                }
                // A result that starts with a slash gets a leading "..." prefix.
                if (ending.startsWith("/")) {
                    ending = "...$ending"
                }
                if (ending.last() == '/') {
                    ending = ending.substring(0, ending.length - 1)
                }
                ending
            }
            // Formatting uses the default locale's country, and when formatNumber returns null the
            // raw value is shown.
            item.isPhone -> PhoneNumberUtils.formatNumber(item.value, Locale.getDefault().country) ?: item.value
            else -> item.value
        }

        binding.leadingIcon.setImageResource(item.iconRes)
        binding.primaryText.setText(item.labelRes)
        binding.secondaryText.text = description

        binding.headerLayout.setOnClickListener { openContact(this, item, it) }
    }

    private fun openContact(delegate: ContactDelegate, item: ContactItem, view: View) {
        delegate.listener().onAgencyContactSelected(item.agency, item)
    }
}
