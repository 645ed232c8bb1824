/*
 * Builds the ordered entry lists for a menu screen from item objects, each a FilterableListItem
 * subclass keyed by a MenuItemType whose openItem reacts to a tap by opening a sheet, an activity,
 * a browser tab or a developer action. SpacerItem rows split each list into groups.
 * buildDefaultMenu lets every entry act on its own, while buildMenu routes several entries to a
 * callback supplied by the caller instead. The updates entry also shows live status: listeners
 * created when its row is bound receive version-check, download and network events, then recolor
 * and animate a frame in that row on the UI thread.
 */
package app.menu

import android.content.Intent
import android.graphics.PorterDuff
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.browser.customtabs.CustomTabColorSchemeParams
import eu.davidea.flexibleadapter.items.IFlexible as AdapterItem
import app.runtime.AppConfig
import events.ConnectionEvents
import app.context.AppContext
import app.decoration.SpacerItem
import app.device.CrashTester
import app.device.DensityConverter
import app.facebook.FacebookGroupFragment
import app.facebook.FacebookPageFragment
import app.ui.util.ToastHelper
import app.navbar.TransitionHelper
import app.ui.base3.HostActivity
import app.items.AbstractItem
import app.maps.ActionLauncher
import app.maps.ClipboardHelper
import app.rate.RateFragment
import app.receivers.NetworkStateReceiver
import app.receivers.NetworkStateReceiver.NetworkListener as QueueNetworkListener
import app.settings2.ExtendedDownloadListener
import app.screen.intent.EmailFragment
import app.screen.intent.InstagramFragment
import app.ui.list.FilterableListItem
import app.ui.list.FilterableListItem.ItemViewHolder
import eu.davidea.flexibleadapter.FlexibleAdapter as FastAdapter
import com.google.firebase.messaging.FirebaseMessaging
import hu.hd.jalterix.R
import hu.hd.jalterix.app.activity.AgencyActivity
import hu.hd.jalterix.app.activity.DatabaseCheckerActivity
import hu.hd.jalterix.app.activity.DevelopersActivity
import hu.hd.jalterix.app.activity.ProvidersActivity
import hu.hd.jalterix.app.activity.SettingsActivity
import hu.hd.jalterix.app.activity.TutorialActivity
import hu.hd.jalterix.app.activity.main.LinesActivity
import hu.hd.jalterix.modul.report.FlowHelper
import hu.hd.jalterix.modul.report.FlowHelper.ActionType
import hu.hd.jalterix.service.api.new2.api.ApiError
import java.lang.ref.WeakReference

/**
 * Holds no state of its own; the named items are nested singletons, so the same instances appear
 * in every list either builder returns.
 */
object MainMenu {

    /**
     * Returns a new list on each call, but the entries are shared singletons, so one object backs
     * the same row in every list. The developer group depends on AppConfig dev mode, read at call
     * time, and never includes LinesItem.
     */
    fun buildDefaultMenu(): ArrayList<AbstractItem<*>> {
        val items = ArrayList<AbstractItem<*>>()
        // One spacer instance is added before each group after the first, so the same object sits
        // at several positions; its two non-zero arguments are 10 dp converted to pixels for the
        // current density.
        val spacerItem = SpacerItem(
                R.color.transparent,
                0,
                DensityConverter.dpToPxInt(10),
                0,
                DensityConverter.dpToPxInt(10)
        )

        // social media
        items.add(FacebookItem)
        items.add(InstagramItem)
        items.add(ForumItem)

        // feedback
        items.add(spacerItem)
        items.add(RateItem)
        items.add(WebsiteItem)
        items.add(FeedbackItem)

        // configuration
        items.add(spacerItem)
        items.add(SettingsItem)
        items.add(UpdatesItem)

        // info
        items.add(spacerItem)
        items.add(DevelopersItem)
        items.add(AgencyItem)
        items.add(CitiesItem)
        items.add(PrivacyPolicyItem)

        // development only items
        if (AppConfig.instance.isDevMode) {
            items.add(spacerItem)
            items.add(TutorialItem)
            items.add(CrashTestItem)
            items.add(FirebaseTokenItem)
        }
        return items
    }


    /**
     * Keeps the grouping of buildDefaultMenu, but withDevItems replaces the dev-mode check.
     * FEEDBACK, SETTINGS, UPDATES, AGENCY, PLACES, COVERAGE, HOW_IT_WORKS, NEWS and ABOUT_US
     * become new anonymous items whose tap only passes their type to onClick, so the caller
     * decides what happens. The social, rate, website and privacy entries still act on their own.
     */
    fun buildMenu(withDevItems: Boolean, onClick: (MenuItemType) -> Unit): ArrayList<AbstractItem<*>> {
        val items = ArrayList<AbstractItem<*>>()
        val spacerItem = SpacerItem(
                R.color.transparent,
                0,
                DensityConverter.dpToPxInt(10),
                0,
                DensityConverter.dpToPxInt(10)
        )

        // social media
        items.add(FacebookItem)
        items.add(InstagramItem)
        items.add(ForumItem)

        // feedback
        items.add(spacerItem)
        items.add(RateItem)
        items.add(WebsiteItem)

        // Created anew on each call, unlike the singleton FeedbackItem; a tap hands FEEDBACK to
        // onClick rather than opening the email sheet.
        items.add(object : FilterableListItem(MenuItemType.FEEDBACK) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })

        // configuration
        items.add(spacerItem)
        items.add(object : FilterableListItem(MenuItemType.SETTINGS) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })
        // This anonymous UPDATES entry does not override binding, so none of UpdatesItem's status
        // listeners or its colored frame are attached to it.
        items.add(object : FilterableListItem(MenuItemType.UPDATES) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })


        // info
        items.add(spacerItem)
        items.add(object : FilterableListItem(MenuItemType.AGENCY) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })
        items.add(object : FilterableListItem(MenuItemType.PLACES) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })
        // A second spacer inside the info group separates COVERAGE through ABOUT_US from AGENCY
        // and PLACES.
        items.add(spacerItem)
        items.add(object : FilterableListItem(MenuItemType.COVERAGE) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })
        items.add(object : FilterableListItem(MenuItemType.HOW_IT_WORKS) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })
        items.add(object : FilterableListItem(MenuItemType.NEWS) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })
        items.add(object : FilterableListItem(MenuItemType.ABOUT_US) {
            override fun openItem(context: HostActivity<*>, item: MenuItemType) {
                onClick(item)
            }
        })
        items.add(PrivacyPolicyItem)

        // Unlike buildDefaultMenu, this developer group also contains LinesItem.
        if (withDevItems) {
            items.add(spacerItem)
            items.add(LinesItem)
            items.add(TutorialItem)
            items.add(CrashTestItem)
            items.add(FirebaseTokenItem)
        }
        return items
    }

    /**
     * Opens the site in a Custom Tab whose toolbar and secondary toolbar both take the accent
     * color; the color scheme built here is passed to ActionLauncher together with the URL.
     */
    private object WebsiteItem : FilterableListItem(MenuItemType.WEBSITE) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            val customTabsIntent = CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(context.resources.getColor(R.color.colorAccent))
                    .setSecondaryToolbarColor(context.resources.getColor(R.color.colorAccent))
                    .build()
            ActionLauncher.openCustomTabByUrl(context,
                    "https://www.schedule-app.example/", customTabsIntent)
        }
    }

    /**
     * Builds the sheet from two string resources, title first and then summary, and shows it
     * through the activity's support fragment manager.
     */
    private object FacebookItem : FilterableListItem(MenuItemType.FACEBOOK) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            FacebookPageFragment.newInstance(
                    context.resources.getString(R.string.facebook_sheet_title),
                    context.resources.getString(R.string.facebook_sheet_summary))
                    .showSheet(context.supportFragmentManager)
        }
    }

    private object ForumItem : FilterableListItem(MenuItemType.FORUM) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            FacebookGroupFragment.newInstance(
                    context.resources.getString(R.string.forum_sheet_title),
                    context.resources.getString(R.string.forum_sheet_summary)
            ).showSheet(context.supportFragmentManager)
        }
    }

    private object InstagramItem : FilterableListItem(MenuItemType.INSTAGRAM) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            InstagramFragment.newInstance(
                    context.resources.getString(R.string.instagram_sheet_title)
            ).showSheet(context.supportFragmentManager)
        }
    }

    /**
     * Added only by buildDefaultMenu; buildMenu puts a FEEDBACK entry that forwards to its
     * callback in this place.
     */
    private object FeedbackItem : FilterableListItem(MenuItemType.FEEDBACK) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            EmailFragment.newInstance(
                    context.resources.getString(R.string.feedback_sheet_title)
            ).showSheet(context.supportFragmentManager)
        }
    }

    /**
     * Passes a fixed identifier string to the rate sheet rather than one read from the context.
     */
    private object RateItem : FilterableListItem(MenuItemType.RATE) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            RateFragment.newInstance("hu.hd.jalterix.mav").showSheet(context.supportFragmentManager)
        }
    }

    /**
     * Logs the developer request to FlowHelper before starting the activity with the shared
     * transition options.
     */
    private object TutorialItem : FilterableListItem(MenuItemType.TUTORIAL) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            FlowHelper.instance.log(ActionType.H_D_DEV_REQUESTED_TELEPITO)
            context.startActivity(Intent(context, TutorialActivity::class.java), TransitionHelper.instance.createOptions(context))
        }
    }

    private object PrivacyPolicyItem : FilterableListItem(MenuItemType.PRIVACY_POLICY) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            val customTabsIntent = CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(context.resources.getColor(R.color.colorAccent))
                    .setSecondaryToolbarColor(context.resources.getColor(R.color.colorAccent))
                    .build()
            ActionLauncher.openCustomTabByUrl(context,
                    "https://www.schedule-app.example/adatvedelmi-iranyelvek/", customTabsIntent)
        }
    }


    /**
     * Logs the request first, so the event is recorded before scheduleCrash is called.
     */
    private object CrashTestItem : FilterableListItem(MenuItemType.CRASH_TEST) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            FlowHelper.instance.log(ActionType.H_D_DEV_REQUESTED_CRASH)
            CrashTester.instance.scheduleCrash(0)
        }
    }


    /**
     * Added only by buildMenu, and only when withDevItems is true.
     */
    private object LinesItem : FilterableListItem(MenuItemType.LINES_OLD) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            FlowHelper.instance.log(ActionType.H_D_DEV_REQUESTED_JARATOK)
            context.startActivity(Intent(context, LinesActivity::class.java), TransitionHelper.instance.createOptions(context))
        }
    }


    /**
     * Fetches the messaging token asynchronously, and only the success path has a listener, so on
     * failure nothing is logged, copied or shown. On success the token is copied under a fixed
     * clipboard label and repeated in a toast below the copied message.
     */
    private object FirebaseTokenItem : FilterableListItem(MenuItemType.FIREBASE_TOKEN) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            FirebaseMessaging.getInstance().token.addOnSuccessListener {
                FlowHelper.instance.log(ActionType.H_D_DEV_REQUESTED_FIREBASE_TOKEN)
                ClipboardHelper.instance.copyToClipboard(context, "Firebase instance id", it)
                ToastHelper.instance.show(context, context.getString(R.string.copied_to_clipboard) + "\n$it")
            }
        }
    }

    private object DevelopersItem : FilterableListItem(MenuItemType.DEVELOPERS) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            context.startActivity(Intent(context, DevelopersActivity::class.java), TransitionHelper.instance.createOptions(context))
        }
    }

    /**
     * Added only by buildDefaultMenu; buildMenu forwards AGENCY to its callback instead.
     */
    private object AgencyItem : FilterableListItem(MenuItemType.AGENCY) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            context.startActivity(Intent(context, AgencyActivity::class.java), TransitionHelper.instance.createOptions(context))
        }
    }

    /**
     * The CITIES type opens ProvidersActivity.
     */
    private object CitiesItem : FilterableListItem(MenuItemType.CITIES) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            context.startActivity(Intent(context, ProvidersActivity::class.java), TransitionHelper.instance.createOptions(context))
        }
    }

    /**
     * Added only by buildDefaultMenu; buildMenu forwards SETTINGS to its callback instead.
     */
    private object SettingsItem : FilterableListItem(MenuItemType.SETTINGS) {
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            context.startActivity(Intent(context, SettingsActivity::class.java), TransitionHelper.instance.createOptions(context))
        }
    }

    /**
     * Unlike the other items, it has its own row layout and view type and keeps state. Because it
     * is a single object, its listener fields refer to whichever holder was bound most recently,
     * and each bind replaces them.
     */
    private object UpdatesItem : FilterableListItem(MenuItemType.UPDATES) {

        /**
         * Loaded once on first use from the application context, then shared by every start in
         * updateHolderView.
         */
        private val fadeAnimation by lazy { createFadeAnimation() }
        /**
         * lateinit because these exist only after the first bind; unbindViewHolder checks
         * isInitialized, so an unbind before any bind does not throw.
         */
        private lateinit var updateListener: UpdateCheckListener
        private lateinit var connectivityListener: ConnectivityListener

        /**
         * Starts the database checker with the extras from createManualStartExtras and the shared
         * transition options.
         */
        override fun openItem(context: HostActivity<*>, item: MenuItemType) {
            context.startActivity(Intent(context, DatabaseCheckerActivity::class.java).apply {
                putExtras(DatabaseCheckerActivity.createManualStartExtras())
            }, TransitionHelper.instance.createOptions(context))
        }

        override fun getLayoutRes(): Int {
            return R.layout.item_menu_updates
        }

        /**
         * A fixed view type paired with the custom layout; it must stay distinct from the view
         * type of items using other layouts, or the adapter could recycle a holder that has the
         * wrong layout.
         */
        override fun getItemViewType(): Int {
            return 2
        }

        /**
         * Calls super first so the base binding is done, then creates both listeners; their init
         * blocks subscribe them to their event sources, so building them is the subscription.
         */
        override fun bindViewHolder(adapter: FastAdapter<AdapterItem<*>>, holder: ItemViewHolder, position: Int, payloads: List<Any>) {
            super.bindViewHolder(adapter, holder, position, payloads)
            updateListener = UpdateCheckListener(holder)
            connectivityListener = ConnectivityListener(holder)
        }

        /**
         * Removes the stored listeners from both sources before super runs, so only the listeners
         * from the latest bind are unsubscribed.
         */
        override fun unbindViewHolder(adapter: FastAdapter<AdapterItem<*>>, holder: ItemViewHolder, position: Int) {
            if (::connectivityListener.isInitialized) {
                NetworkStateReceiver.instance.unsubscribe(connectivityListener)
            }
            if (::updateListener.isInitialized) {
                ConnectionEvents.instance.unsubscribe(updateListener)
            }
            super.unbindViewHolder(adapter, holder, position)
        }

        private fun createFadeAnimation(): Animation {
            return AnimationUtils.loadAnimation(AppContext.context, R.anim.fade_in_out)
        }

        /**
         * Maps version-check and download events to row colors. The holder is held weakly, so once
         * it is collected get() yields null and postHolderUpdate skips the change; empty callbacks
         * leave the row as it is.
         */
        private class UpdateCheckListener(holder: ItemViewHolder) : ExtendedDownloadListener {
            private val holderRef = WeakReference(holder)

            /**
             * Subscribes in the constructor, so each instance made in bindViewHolder receives
             * events at once; unbindViewHolder does the matching unsubscribe.
             */
            init {
                ConnectionEvents.instance.subscribe(this)
            }

            override fun onCancel() {
            }

            override fun onComplete() {
            }

            override fun onConnectionError(error: ApiError) {
                // do nothing
            }

            /**
             * An available update shows the download-available color with the fade animation; no
             * update shows the help-text color, still.
             */
            override fun onVersionChecked(available: Boolean, autoDownload: Boolean, created: String) {
                if (available) {
                    UpdatesItem.postHolderUpdate(
                            holderRef.get(),
                            R.color.colorDownloadAvailableIcon,
                            true
                    )
                } else {
                    UpdatesItem.postHolderUpdate(
                            holderRef.get(),
                            R.color.filter_item_help_text,
                            false
                    )
                }
            }

            override fun onStart2() {
            }

            override fun onReady(autoDownload: Boolean) {
            }

            override fun onApiError(error: ApiError) {
            }

            override fun onResume2() {
            }

            /**
             * A pause also uses the help-text color but animated, so a paused download looks
             * different from the still no-update state.
             */
            override fun onPause2() {
                UpdatesItem.postHolderUpdate(
                        holderRef.get(),
                        R.color.filter_item_help_text,
                        true
                )
            }

            /**
             * Errors show the error color with no animation.
             */
            override fun onError2(error: ApiError, autoDownload: Boolean) {
                UpdatesItem.postHolderUpdate(
                        holderRef.get(),
                        R.color.errorColor,
                        false
                )
            }

            override fun onIdle() {
            }

            override fun onProgress(percent: Int, contentLength: Long) {
            }
        }

        /**
         * Only a lost connection changes the row, turning it to the error color with no animation;
         * regaining the network leaves the last color until another event arrives.
         */
        private class ConnectivityListener(holder: ItemViewHolder) : QueueNetworkListener {
            private val holderRef: WeakReference<ItemViewHolder>

            init {
                NetworkStateReceiver.instance.subscribe(this)
                holderRef = WeakReference(holder)
            }

            override fun onNetworkStateChanged(enabled: Boolean) {
                if (enabled) {
                    // do nothing
                } else {
                    UpdatesItem.postHolderUpdate(
                            holderRef.get(),
                            R.color.errorColor,
                            false
                    )
                }
            }
        }

        /**
         * Does nothing when the holder or its view is null. View.post queues the change to run on
         * the UI thread, so the listeners can call this from whatever thread delivers their
         * events.
         */
        private fun postHolderUpdate(viewHolder: ItemViewHolder?, color: Int, animation: Boolean) {
            viewHolder?.let {
                it.itemView?.let { view ->
                    view.post {
                        updateHolderView(it, color, animation)
                    }
                }
            }
        }

        /**
         * Tints the background of the color frame and starts or stops its animation.
         */
        private fun updateHolderView(holder: ItemViewHolder, colorRes: Int, animate: Boolean) {
            // A new background drawable is fetched on each call and mutated before tinting, so the
            // SRC_ATOP filter stays off other users of the same resource, which share state until
            // mutate is called.
            val colorFrame = holder.itemView.findViewById<FrameLayout>(R.id.colorBackground)
            val res = AppContext.resources
            val back = res.getDrawable(R.drawable.category_background)
            back.mutate().setColorFilter(res.getColor(colorRes), PorterDuff.Mode.SRC_ATOP)
            colorFrame.background = back
            // Forces the frame fully opaque so a color change is visible even if an earlier fade
            // left it partly transparent.
            if (colorFrame.alpha < 1f) {
                colorFrame.alpha = 1f
            }

            // With animate, the shared fade animation is attached and restarted; otherwise any
            // running animation is cancelled and cleared.
            if (animate) {
                colorFrame.animation = fadeAnimation
                colorFrame.startAnimation(fadeAnimation)
            } else {
                if (colorFrame.animation != null) {
                    colorFrame.animation.cancel()
                }
                colorFrame.clearAnimation()
                if (colorFrame.alpha < 1f) {
                    colorFrame.animate().alpha(1f).start()
                }
            }
        }

    }
}
