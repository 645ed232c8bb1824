/*
 * Builds styled snackbars and shows them one at a time through a handler on the main looper.
 * buildSnackbar makes and styles a bar, then posts MSG_SHOW. The handler callback either queues
 * the bar in snackbars while another bar is current, or shows it and schedules a fade-out and a
 * timeout. When the current bar is dismissed or times out, MSG_SHOW_NEXT posts the head of the
 * queue, which MSG_SHOW removes before showing it. If no laid-out parent exists, or the app is in
 * the background, or the activity is gone, the text is shown as a toast instead.
 */
package hu.hd.sdk.startalizer.util.ui

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

import animation.Interpolators
import app.base.ComponentBase
import app.crash.CrashReporter
import app.device.AndroidVersion
import app.device.DensityConverter
import app.device2.ScreenSize
import org.apache.commons.lang3.reflect.MethodUtils
import util.ContextUtils
import app.ui.util.ToastHelper
import animation.ViewAnimator
import hu.hd.sdk.startalizer.R
import app.ui.base3.HostActivity
import math.InterpolatorUtils
import sdk.provider.ForegroundProvider

/**
 * Singleton holding the queue and the handler; every message is handled by the callback on the
 * main thread.
 */
object SnackBarUtil : ComponentBase() {

    /**
     * Durations in milliseconds passed to Snackbar.make; showMessage uses LONG_DURATION.
     */
    private const val SHORT_DURATION = 1000
    private const val LONG_DURATION = 2500

    /**
     * Length in ms of each custom fade or scale animation; MSG_FADE_OUT is scheduled two of these
     * before the timeout.
     */
    private const val ANIM_DURATION = 150
    /**
     * Starting scale of the custom entrance, so the bar grows from 80% to full size.
     */
    private const val MIN_SCALE = 0.8f

    /**
     * Message codes handled by the handler callback below.
     */
    private const val MSG_SHOW = 1
    private const val MSG_SHOW_NEXT = 2
    private const val MSG_FADE_OUT = 3
    private const val MSG_TIMEOUT = 4

    /**
     * Bars waiting while another one is current; the head is shown next. MSG_SHOW adds and removes
     * entries on the main thread, and MSG_SHOW_NEXT reads the head under the list's lock.
     */
    private val snackbars: ArrayList<Snackbar> = ArrayList()

    /**
     * The callback runs on the main looper and handles showing, fading and timing out, one message
     * at a time.
     */
    private val handler =
        Handler(Looper.getMainLooper(), object : Handler.Callback {

            // The bar on screen now, or null when there is none; while it is non-null, MSG_SHOW
            // queues new bars.
            private var currentSnackbar: Snackbar? = null

            override fun handleMessage(msg: Message): Boolean {
                // target is this handler; it posts follow-up messages and cancels pending ones.
                val target = msg.target
                when (msg.what) {

                    MSG_SHOW -> {
                        msg.obj?.let { o ->
                            val snackbar = o as Snackbar
                            // Another bar is showing, so this one goes to the end of the queue and
                            // waits for MSG_SHOW_NEXT.
                            currentSnackbar?.let {
                                snackbars.add(snackbar)
                                return true
                            }
                            // Takes the bar out of the queue when it arrives through
                            // MSG_SHOW_NEXT; a fresh bar is not in the list, so nothing is
                            // removed.
                            snackbars.remove(snackbar)

                            // A bar that cannot be shown is dropped here without becoming current;
                            // isActivityAlive has already toasted its text in the background,
                            // destroyed or finishing cases.
                            if (!isActivityAlive(snackbar)) {
                                return true
                            }

                            // Only a dismissal of the current bar frees the slot; it cancels that
                            // bar's pending timeout and fade-out and starts the next queued bar.
                            snackbar.addCallback(object :
                                BaseTransientBottomBar.BaseCallback<Snackbar>() {
                                override fun onDismissed(
                                    snackbar: Snackbar?, event: Int
                                ) {
                                    if (snackbar == currentSnackbar) {
                                        currentSnackbar = null
                                        // removeMessages clears every pending message with that
                                        // code; only the current bar schedules them.
                                        target.removeMessages(MSG_TIMEOUT)
                                        target.removeMessages(MSG_FADE_OUT)
                                        target.sendEmptyMessage(MSG_SHOW_NEXT)
                                    }
                                }
                            })

                            // Snackbar duration in ms, e.g. 2500 when called from showMessage.
                            val duration = snackbar.duration


                            // animateIn returns true only when the snackbar's own animation is off
                            // and the custom one has started; then a custom fade-out is scheduled.
                            // With duration 2500 it fires at 2500 - 2*150 = 2200 ms and ends at
                            // 2350, before the 2500 ms timeout.
                            if (animateIn(snackbar)) {
                                target.sendMessageDelayed(
                                    Message.obtain(target, MSG_FADE_OUT, snackbar),
                                    (duration - 2 * ANIM_DURATION).toLong()
                                )
                            }

                            // Marks the slot busy; the timeout frees it even if no dismissal
                            // callback arrives.
                            currentSnackbar = snackbar
                            target.sendMessageDelayed(
                                Message.obtain(target, MSG_TIMEOUT, snackbar),
                                duration.toLong()
                            )

                            snackbar.show()
                        }
                        return true
                    }
                    // Starts the custom fade, which runs only when the snackbar's own animation is
                    // off.
                    MSG_FADE_OUT -> {
                        msg.obj?.let { o ->
                            animateOut(o as Snackbar)
                        }
                        return true
                    }
                    MSG_SHOW_NEXT -> {
                        // The head stays in the list until MSG_SHOW removes it.
                        synchronized(snackbars) {
                            if (snackbars.isNotEmpty()) {
                                snackbars[0]?.let { snackbar ->
                                    target.sendMessage(
                                        Message.obtain(
                                            target,
                                            MSG_SHOW,
                                            snackbar
                                        )
                                    )
                                }
                            }
                        }
                        return true
                    }
                    MSG_TIMEOUT -> {
                        // A timeout must belong to the current bar, because dismissal cancels
                        // timeouts; otherwise this throws on the main thread.
                        if (msg.obj as Snackbar != currentSnackbar) {
                            throw RuntimeException("Wrong snack in the stack. Pls check and fix it!")
                        }
                        // Frees the slot without dismissing the bar itself, then starts the next
                        // queued bar.
                        currentSnackbar = null
                        target.sendEmptyMessage(MSG_SHOW_NEXT)
                        return true
                    }
                }
                // Unknown message codes are left unhandled.
                return false
            }


            // Fades from 0 to 1 and scales from 0.8 to 1 together over 150 ms. It runs only when
            // shouldAnimate returns false; null (below Oreo, or a reflection failure) or true
            // returns false and leaves the snackbar's built-in animation in charge.
            private fun animateIn(snackbar: Snackbar): Boolean {
                shouldAnimate(snackbar)?.let {
                    if (!it) {
                        val view = snackbar.view
                        val alphaValueAnimator = createAlphaAnimator(view, floatArrayOf(0f, 1f))
                        val scaleValueAnimator =
                            createScaleAnimator(view, floatArrayOf(MIN_SCALE, 1f))
                        val animatorSet = AnimatorSet().apply {
                            playTogether(alphaValueAnimator, scaleValueAnimator)
                            duration = ANIM_DURATION.toLong()
                        }
                        animatorSet.start()

                        return true
                    }
                } ?: return false

                return false
            }

            // Fades alpha from 1 to 0 over 150 ms under the same shouldAnimate rule as animateIn;
            // the scale is not animated back.
            private fun animateOut(snackbar: Snackbar) {
                shouldAnimate(snackbar)?.let {
                    if (!it) {
                        val view = snackbar.view

                        val alphaValueAnimator = createAlphaAnimator(view, floatArrayOf(1f, 0f))

                        alphaValueAnimator.apply { duration = ANIM_DURATION.toLong() }.start()
                    }
                }
            }


            // Builds an animator that writes each animated value to the view's alpha, using the
            // ALPHA interpolator.
            private fun createAlphaAnimator(
                snackbar: View,
                floatValues: FloatArray
            ): ValueAnimator {
                return ValueAnimator.ofFloat(*floatValues).apply {
                    interpolator = Interpolators.ALPHA
                    addUpdateListener {
                        updateAlpha(snackbar, it)
                    }
                }
            }

            private fun updateAlpha(view: View, animator: ValueAnimator) {
                view.alpha = animator.animatedValue as Float
            }

            // Builds an animator that writes each value to scaleX and scaleY together, using the
            // SCALE interpolator, so the bar scales evenly.
            private fun createScaleAnimator(view: View, floatValues: FloatArray): ValueAnimator {
                return ValueAnimator.ofFloat(*floatValues).apply {
                    interpolator = Interpolators.SCALE
                    addUpdateListener {
                        updateScale(view, it)
                    }
                }
            }

            private fun updateScale(view: View, animator: ValueAnimator) {
                val value = animator.animatedValue as Float
                view.scaleX = value
                view.scaleY = value
            }


            // Returns false in the background or when the bar's activity is destroyed or
            // finishing, and true otherwise.
            private fun isActivityAlive(snackbar: Snackbar): Boolean {
                // While the app is in the background, the bar is dropped and its text shown as a
                // toast.
                if (ForegroundProvider.isBackground()) {
                    logSnackbarText(snackbar)
                    return false
                }

                // When the snackbar's context is not an Activity, the activity is looked up from
                // the bar's view.
                var context: Context? = snackbar.context
                if (context !is Activity) {
                    val view = snackbar.view
                    context = ContextUtils.getActivity(view)
                }

                // No activity at all is treated as a programming error and throws.
                context ?: run {
                    throw RuntimeException("Missing view parent of snackBar. Pls check and fix it!")
                }

                val activity = context as Activity
                if (activity.isDestroyed || activity.isFinishing) {
                    logSnackbarText(snackbar)
                    return false
                }
                return true
            }

            // Shows the bar's message text as a toast; null or empty text shows nothing. The view
            // must be a SnackbarLayout or the cast throws.
            private fun logSnackbarText(snackbar: Snackbar) {
                val view = snackbar.view
                val text = (view as Snackbar.SnackbarLayout)
                    .findViewById<TextView>(R.id.snackbar_text)
                    .text
                if (text != null && text.isNotEmpty()) {
                    ToastHelper.show(text.toString())
                }
            }


            // Reads the snackbar's own "shouldAnimate" state through reflection
            @Keep
            private fun shouldAnimate(snackbar: Snackbar): Boolean? {
                // Null means unknown: below Oreo no call is made, and any reflection failure is
                // printed in debug builds and then swallowed.
                return try {
                    return if (AndroidVersion.isAtLeastOreo) {
                        MethodUtils.invokeMethod(
                            snackbar,
                            true,
                            "shouldAnimate"
                        ) as Boolean
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    CrashReporter.printIfDebug(e)
                    null
                }
            }

        })


    // Private static Snackbar method, reached through reflection
    @Keep
    private fun findSuitableParent(view: View): ViewGroup? {
        // Any failure, including a missing method, gives null, and buildSnackbar then falls back
        // to a toast.
        return try {
            val method = Snackbar::class.java.getDeclaredMethod(
                "findSuitableParent",
                View::class.java
            )
            method.isAccessible = true
            method.invoke(null, view) as ViewGroup
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns the built bar, which appears later through the handler. It returns null without a
     * toast when view is null, and null after toasting the text when no laid-out parent exists.
     */
    private fun buildSnackbar(view: View?, text: String, duration: Int): Snackbar? {
        view ?: return null

        val suitableParent = findSuitableParent(view)
        // Without a parent that is already laid out, no snackbar is built and the text goes to a
        // toast below.
        if (suitableParent != null && suitableParent.isLaidOut) {
            val activity = ContextUtils.getActivity(suitableParent)
            return Snackbar.make(view, text, duration).apply snackbar@{

                // Swipe-to-dismiss is turned off; a tap dismisses the bar instead.
                setBehavior(SwipeDisabledBehavior())

                setAction(null, null)
                setActionTextColor(view.resources.getColor(R.color.colorPrimaryDark))

                // When a view tagged navigation_bar_bottom exists and is visible, the bar is
                // anchored to it.
                suitableParent.findViewWithTag<View?>("navigation_bar_bottom")?.let { navigationBar ->
                    if (navigationBar.visibility == View.VISIBLE) {
                        setAnchorView(navigationBar)
                    }
                }

                getView().apply {
                    setBackgroundColor(view.context.resources.getColor(R.color.colorPrimaryDark))
                    setOnClickListener(DismissOnClickListener(this@snackbar))


                    // The layout params must be CoordinatorLayout params or the cast throws. Width
                    // is 90% of the parent, e.g. 1080 px gives round(972.0) = 972; a parent width
                    // of zero uses 90% of the screen width instead.
                    layoutParams.apply {
                        (this as CoordinatorLayout.LayoutParams).apply {
                            val width = suitableParent.width.takeIf { it > 0 }
                            width?.let {
                                val desiredWidth =
                                    InterpolatorUtils.round(it.toDouble() * 0.9)
                                this.width = desiredWidth
                            }
                                ?: run {
                                    this.width =
                                        ScreenSize.percentOfWidth(0.9)
                                }

                            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                        }
                    }
                    ViewAnimator.prepare(this)

                    findViewById<TextView>(R.id.snackbar_text).apply {
                        setTextColor(view.context.resources.getColor(R.color.sdk_anime_color_white))
                        gravity = Gravity.CENTER

                        // Unlimited lines, so long messages wrap instead of being cut.
                        maxLines = Int.MAX_VALUE
                        setPadding(
                            DensityConverter.dpToPxInt(10f),
                            DensityConverter.dpToPxInt(5f),
                            DensityConverter.dpToPxInt(10f),
                            DensityConverter.dpToPxInt(5f)
                        )

                        ContextUtils.applyTextStyle(this)
                    }

                    findViewById<Button>(R.id.snackbar_action).apply {
                        // The activity must be a HostActivity, or the cast throws.
                        setTextColor((activity as HostActivity<*>).getAttributeColor(R.attr.colorAccent))
                        // The action text is 14 sp, so it stays the same size whatever the theme
                        // sets.
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }
                    findViewById<View>(R.id.snackbar_action)
                }

                // Showing is posted rather than done here, so the caller gets the bar before it
                // appears and the queue decides when it does.
                handler.sendMessage(Message.obtain(handler, MSG_SHOW, this))
            }
        }
        // Reached only when the parent is missing or not laid out.
        ToastHelper.show(text)
        return null
    }

    /**
     * Shows message for LONG_DURATION (2500 ms) through the queue, or as a toast when no snackbar
     * can be built.
     */
    fun showMessage(view: View?, message: String): Snackbar? {
        return buildSnackbar(view, message, LONG_DURATION)
    }

    /**
     * A behavior that refuses swipe dismissal for every view.
     */
    private class SwipeDisabledBehavior : BaseTransientBottomBar.Behavior() {
        override fun canSwipeDismissView(child: View): Boolean {
            return false
        }
    }
}
