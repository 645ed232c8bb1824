/*
 * Shows every transit provider as a list row, followed by one footer text row, under a toolbar
 * that does not collapse. The floating button opens a sheet with an information title and message.
 * The list's bottom margin follows the navigation bar and window mode.
 */
package hu.hd.jalterix.app.activity

import eu.davidea.flexibleadapter.FlexibleAdapter as ListItemAdapter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import app.ui.base2.BaseActivity2
import app.ui.binding.ScrollableToolbarBinding
import app.sheet.MessageSheet
import hu.hd.jalterix.R
import hu.hd.jalterix.app.adapter.transit_providers.TransitProviders
import hu.hd.jalterix.modul.report.FlowHelper
import eu.davidea.flexibleadapter.items.IFlexible as AdapterItem
import app.provider.ProviderItem
import app.provider.TextItem

class ProvidersActivity : BaseActivity2<ScrollableToolbarBinding>() {
    /**
     * Adds one ProviderItem per TransitProviders entry in declaration order and puts the footer
     * last. With no entries, the list holds only the footer.
     */
    private fun createItems(): ArrayList<AdapterItem<*>> {
        val items = ArrayList<AdapterItem<*>>()

        for (provider in TransitProviders.entries) {
            items.add(ProviderItem(provider))
        }

        items.add(ProvidersFooterItem())

        return items
    }

    /**
     * Each click builds and shows a new MessageSheet from the two information strings.
     */
    private fun showInfoDialog(view: View) {
        val title = resources.getString(R.string.providers_dialog_information_title)
        val message = resources.getString(R.string.providers_dialog_information_message)

        MessageSheet.newInstance(title, message).showSheet(supportFragmentManager)
    }

    override fun getScreenContent(): FlowHelper.ScreenContent {
        return FlowHelper.ScreenContent.PA_PROVIDERS
    }

    override fun isToolbarCollapsible(): Boolean {
        return false
    }

    override fun onLayoutModeChanged(isInMultiWindowModeOrPipMode: Boolean, hasNavigationBar: Boolean) {
        // Space for the navigation bar is reserved only when a bar exists and the screen is
        // neither in multi-window nor in picture-in-picture mode; otherwise all margins are zero.
        if (hasNavigationBar && !isInMultiWindowModeOrPipMode) {
            (binding.recyclerView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, navigationBarHeight)
        } else {
            (binding.recyclerView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
        }
    }

    override fun initViews() {
        super.initViews()

        toolbar.setTitle(resources.getString(R.string.title_providers))

        binding.recyclerView.adapter = ListItemAdapter(createItems())
        binding.floatingButton.setOnClickListener(this::showInfoDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setBinding(ScrollableToolbarBinding.inflate(layoutInflater))
        setContentView(binding.root)
    }

    /**
     * Supplies only the footer's string resource id to TextItem.
     */
    class ProvidersFooterItem : TextItem() {
        @get:StringRes override val textResId: Int
            get() = R.string.label_providers_information_footer
    }
}
