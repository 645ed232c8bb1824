/*
 * Starts other apps for the screens: a map app at a point, an app store page, a browser tab, an
 * email composer, a Google search or the dialler. The short names in the region only forward to
 * the methods below. Both URL entry points parse their input and pass it to openCustomTab, which
 * checks it, builds a themed Custom Tab and falls back to openViewIntent when no Custom Tabs
 * handler exists. Failures are caught and mostly turned into a false result, often after going to
 * CrashReporter. The object keeps no state between calls.
 */
package app.maps

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.annotation.StringRes
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import app.base.ComponentBase
import app.crash.CrashReporter
import app.graphics.BitmapUtils as DrawableConverter
import hu.hd.jalterix.R
import app.message.MessageModule
import app.message2.Message2
import app.ui.base3.HostActivity

object ActionLauncher: ComponentBase() {
    /**
     * Returns false when no app handles the intent. The error is only printed in debug builds.
     */
    //region The names the screens call
    fun openNativeStore(context: Context, packageName: String) = openMarket(context, packageName)

    /**
     * The appmarket: scheme has no web fallback, unlike openMarket, so callers get false when
     * nothing handles it.
     */
    fun openHuaweiStore(context: Context, packageName: String) = openAppMarket(context, packageName)

    fun openStore(context: Context, packageName: String) = openMarket(context, packageName)

    /**
     * The resource overload resolves the string through the activity, then takes the same checks
     * as a literal URL.
     */
    fun openUrl(activity: HostActivity<*>, @StringRes url: Int) = openCustomTabByResource(activity, url)

    /**
     * A null colors makes openCustomTab derive the tab colours from the activity's own theme.
     */
    fun openUrl(activity: HostActivity<*>, url: String, colors: CustomTabColorSchemeParams? = null) =
        openCustomTabByUrl(activity, url, colors)

    fun sendEmail(activity: HostActivity<*>, to: String) = composeEmail(activity, to)

    fun searchOnGoogle(activity: HostActivity<*>, query: String) = searchGoogle(activity, query)

    fun openExternalMap(context: Context, label: String, lat: Double, lng: Double) = openMap(context, label, lat, lng)
    //endregion

    fun openMap(context: Context, label: String, lat: Double, lng: Double): Boolean {
        return try {
            // The coordinates appear twice, as the centre and as the query, with the label in
            // parentheses after the query, e.g. lat 47.5, lng 19.04, label "Home" gives
            // geo:47.5,19.04?q=47.5,19.04(Home).
            val uri = Uri.parse("geo:$lat,$lng?q=$lat,$lng($label)")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } catch (e: Exception) {
            CrashReporter.printIfDebug(e)
            false
        }
    }

    /**
     * Tries the market: scheme first and, only when no app handles it, opens the same package on
     * the Play web page.
     */
    fun openMarket(context: Context, packageName: String) {
        try {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val uri = Uri.parse(
                "https://play.google.com/store/apps/details?id=$packageName"
            )
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    fun openAppMarket(context: Context, packageName: String): Boolean {
        try {
            val uri = Uri.parse("appmarket://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            return false
        }
    }

    fun openCustomTabByResource(activity: HostActivity<*>, @StringRes url: Int, colors: CustomTabColorSchemeParams? = null): Boolean {
        val uri = Uri.parse(activity.getString(url))

        return openCustomTab(activity, uri, colors)
    }

    fun openCustomTab(activity: HostActivity<*>, uri: Uri, colors: CustomTabColorSchemeParams?): Boolean {
        // Text that URLUtil does not accept as a URL shows the invalid_url message and returns
        // false without starting anything.
        if (!URLUtil.isValidUrl(uri.toString())) {
            MessageModule.showMessage(Message2(R.string.invalid_url))

            return false
        }

        return runCatching {
            val builder = CustomTabsIntent.Builder()
            // Colours passed by the caller win. Otherwise the toolbar and navigation bar use the
            // activity's statusBarColor resource, and the secondary toolbar uses the
            // windowBackground attribute.
            val schemeParams = colors ?: CustomTabColorSchemeParams.Builder()
                .apply {
                    setToolbarColor(activity.getColor(activity.statusBarColor))
                    setSecondaryToolbarColor(activity.getAttributeColor(R.attr.windowBackground))
                    setNavigationBarColor(activity.getColor(activity.statusBarColor))
                }.build()

            // The close icon is turned into a Bitmap because setCloseButtonIcon takes a Bitmap.
            // The slide animations enter from the right and leave to the right.
            val customTabsIntent = builder.setDefaultColorSchemeParams(schemeParams)
                .setCloseButtonIcon(DrawableConverter.toBitmap(activity.resources.getDrawable(R.drawable.ic_close_white)))
                .setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left)
                .setExitAnimations(activity, R.anim.slide_in_left, R.anim.slide_out_right)
                .setShowTitle(true)
                .setShareState(1)
                .build()

            customTabsIntent.launchUrl(activity, uri)
        }.onFailure {
            // Fall back to a plain view intent when no custom tabs browser is available
            if (it is ActivityNotFoundException) {
                openViewIntent(activity, uri)
            }
        }.isSuccess
    }

    fun openCustomTabByUrl(activity: HostActivity<*>, url: String, colors: CustomTabColorSchemeParams? = null): Boolean {
        val uri = Uri.parse(url)

        return openCustomTab(activity, uri, colors)
    }

    /**
     * A plain ACTION_VIEW for any app that handles the URI. A failure is reported and gives false.
     */
    fun openViewIntent(activity: HostActivity<*>, uri: Uri): Boolean {
        return runCatching {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }.onFailure {
            CrashReporter.report(it)
        }.isSuccess
    }

    fun searchGoogle(context: HostActivity<*>, query: String): Boolean {
        // The query follows q= unchanged, and the URL then goes through the same check and Custom
        // Tab path as openUrl.
        return openCustomTabByUrl(context, "https://www.google.com/search?q=$query")
    }

    /**
     * Uri.fromParts puts the address into the mailto URI's scheme-specific part, and the chooser
     * is titled with send_mail.
     */
    fun composeEmail(context: HostActivity<*>, email: String): Boolean {
        return runCatching {
            val intent =
                Intent.createChooser(
                    Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)),
                    context.resources.getString(R.string.send_mail)
                )

            context.startActivity(intent)
        }.onFailure {
            CrashReporter.report(it)
        }.isSuccess
    }

    /**
     * The mailto: data carries no address. The recipient travels as a one-element EXTRA_EMAIL
     * array, next to the subject and body extras.
     */
    fun sendEmail(context: HostActivity<*>, to: String, subject: String, body: String): Boolean {
        return runCatching {
            val email = Intent(Intent.ACTION_SENDTO)
            email.type = "plain/text"
            email.data = Uri.parse("mailto:")
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
            email.putExtra(Intent.EXTRA_SUBJECT, subject)
            email.putExtra(Intent.EXTRA_TEXT, body)
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(Intent.createChooser(email, context.getString(R.string.send_mail)))
        }.onFailure {
            CrashReporter.report(it)
        }.isSuccess
    }
}

/**
 * Opens the dialler with the number filled in; the user still places the call. Returns false
 * when no app handles the tel: URI.
 */
fun dial(context: Context, phoneNumber: String): Boolean {
    return runCatching {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)))
    }.onFailure {
        // Any failure, including no dialler, goes to CrashReporter before the method returns
        // false.
        CrashReporter.report(it)
    }.isSuccess
}
