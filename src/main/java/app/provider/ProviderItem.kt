/*
 * Shows one transit provider as a clickable card with its icon, name and a subtitle. The subtitle
 * is chosen using the same priority order that the tap handler uses to pick its store action. Each
 * tap records a click type and then either starts the installed app or opens a store page.
 */
package app.provider

import app.items.AbstractItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import hu.hd.jalterix.R
import app.maps.ActionLauncher
import app.maps.ClipboardHelper
import app.maps.FeatureGate
import app.maps.HmsAvailability
import animation.ViewAnimator
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView
import hu.hd.jalterix.app.adapter.transit_providers.TransitProviders
import hu.hd.jalterix.modul.report.FlowHelper
import app.ui.base2.BaseActivity

class ProviderItem(private val city: TransitProviders) : AbstractItem<ProviderItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.provider_card

    override fun getItemViewType(): Int = 0

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ViewHolder,
        position: Int,
        payloads: List<Any>?
    ) {
        holder.iconView.setImageResource(city.image)
        holder.titleView.setText(city.nameRes)

        // The subtitle ignores whether the app is installed. For example, with FeatureGate off,
        // Huawei services present and the app installed, the card reads open_in_huawei, but a tap
        // launches the app.
        val subtitleRes = when {
            FeatureGate.isEnabled() -> R.string.open_in_store

            HmsAvailability.isHuaweiServicesAvailable() -> R.string.open_in_huawei

            else -> R.string.open_in_browser
        }
        holder.subtitleView.setText(subtitleRes)

        // The lambda's argument is the tapped view, which becomes the receiver of openApp and
        // supplies the context.
        ViewAnimator.animate(holder.contentRoot).onClick {
            it.openApp()
        }
    }

    private fun View.openApp() {
        val packageName = city.packagename

        // The package "hu.hd.jalterix.mav" is never launched directly, even when installed; it
        // always falls through to the store branches.
        if (ClipboardHelper.isAppInstalled(packageName) && "hu.hd.jalterix.mav" != packageName) {
            FlowHelper.trackClick(FlowHelper.ClickType.OPEN_EXTERNAL_APP)
            ClipboardHelper.launchApp(context, packageName, false)
        } else if (FeatureGate.isEnabled()) {
            FlowHelper.trackClick(FlowHelper.ClickType.OPEN_NATIVE_STORE)
            ActionLauncher.openNativeStore(context, packageName)
        } else if (HmsAvailability.isHuaweiServicesAvailable()) {
            FlowHelper.trackClick(FlowHelper.ClickType.OPEN_NATIVE_STORE)
            ActionLauncher.openHuaweiStore(context, packageName)
        } else {
            FlowHelper.trackClick(FlowHelper.ClickType.OPEN_EXTERNAL_URL)
            // The tapped provider's store page, in the browser. Throws ClassCastException if the
            // view's context is not a BaseActivity.
            ActionLauncher.openUrl(context as BaseActivity<*>, "https://play.google.com/store/apps/details?id=$packageName")
        }
    }

    class ViewHolder(
        view: View,
        adapter: FlexibleAdapter<*>
    ) : FlexibleViewHolder(view, adapter) {
        val contentRoot = view.findViewById<MaterialCardView>(R.id.provider_item_root)
        val titleView = view.findViewById<MaterialTextView>(R.id.provider_name)
        val iconView = view.findViewById<AppCompatImageView>(R.id.provider_icon)
        val subtitleView = view.findViewById<MaterialTextView>(R.id.provider_subtitle)
    }
}
