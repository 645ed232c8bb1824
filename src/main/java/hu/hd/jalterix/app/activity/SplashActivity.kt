/*
 * Shows a splash screen with the current time in large two-tone digits and the app title. After a
 * short random delay it forwards to the tutorial on the first run, or to the home screen
 * otherwise. It clears the task when it does so, which means back cannot return to the splash, and
 * it ignores back presses while it is showing. FlowHelper is told when the PA_SPLASH screen starts
 * and stops.
 */
package hu.hd.jalterix.app.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import app.runtime.AppConfig
import hu.hd.jalterix.R
import app.ui.binding.HeaderBinding
import hu.hd.jalterix.modul.report.FlowHelper
import app.modules.RunCounter
import app.ui.base3.BaseSplashActivity
import format.TimeFormatter
import app.navbar.TransitionHelper
import java.util.Calendar
import kotlin.random.Random

class SplashActivity : BaseSplashActivity<HeaderBinding>() {

    //region ========== SCREEN VIEW
    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val theBinding = HeaderBinding.inflate(this.layoutInflater)
        setBinding(theBinding)
        setContentView(binding.root)
        setupEdgeToEdge()
        setStatusBarColor(R.color.screen_background_white_accent_3)
        setNavigationBarColor(R.color.screen_background_grey_accent_0)

        // Insets are applied after edge-to-edge setup, so the content can be offset from the
        // system bars it now draws under.
        applyInsets()

        setCurrentTime()

        binding.text3.visibility = if (AppConfig.isDebugMode) View.VISIBLE else View.GONE
        // Branded builds show a fixed title instead of the screen_title string.
        binding.text1.text = if (AppConfig.isBranded()) "MenetBrand" else getString(R.string.screen_title)

        // Random.nextLong excludes its upper bound, so the delay is 100 to 199 ms.
        binding.root.postDelayed(::openNextScreen, Random.nextLong(100L, 200L))
    }

    private fun setCurrentTime() {
        val c = Calendar.getInstance()

        val hour = c[Calendar.HOUR_OF_DAY]
        val hourText = TimeFormatter.format(hour)
        val minute = c[Calendar.MINUTE]
        val minuteText = TimeFormatter.format(minute)

        // Hours and minutes are joined with no separator and are told apart only by color. For
        // example, if hourText were "09" and minuteText "05", time would be "0905": characters 0–2
        // would get accent 6 and characters 2–4 accent 5.
        val time = "$hourText$minuteText"

        val spannable = SpannableString(time)
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.screen_background_gray_accent_6)),
            0,
            hourText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.screen_background_gray_accent_5)),
            hourText.length,
            time.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The true flag makes 75 a dip size, so the digits scale with screen density.
        spannable.setSpan(AbsoluteSizeSpan(75, true), 0, time.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(Typeface.NORMAL), 0, time.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.text2.text = spannable
    }

    override fun onStart() {
        super.onStart()

        FlowHelper.screenStarted(FlowHelper.ScreenContent.PA_SPLASH)
    }

    override fun onStop() {
        FlowHelper.screenStopped(FlowHelper.ScreenContent.PA_SPLASH)

        super.onStop()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // do nothing...
    }
    //endregion ========== SCREEN VIEW


    //region ========== OPEN NEXT SCREEN
    private fun openNextScreen() {
        // The delayed post can run after the activity has started closing, so the method does
        // nothing in that case.
        if (isFinishing || isDestroyed) {
            return
        }

        val nextActivity = if (RunCounter.isFirstRun()) TutorialActivity::class.java else HomeActivity::class.java

        val intent = Intent(this@SplashActivity, nextActivity)
        // NEW_TASK together with CLEAR_TASK makes the next screen the root of a fresh task,
        // dropping the splash from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent, TransitionHelper.getOptions(this))
        finish()
    }
    //endregion ========== OPEN NEXT SCREEN
}
