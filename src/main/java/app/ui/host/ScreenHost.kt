/*
 * Lets an activity act as a BaseScreen: hostActivity and rootView are answered from members the
 * implementer supplies, so topInset works unchanged.
 */
package app.ui.host

import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * The activity side of a screen: the activity itself, its content colour and its root view.
 */
interface ScreenHost : BaseScreen<FragmentActivity> {

    val activity: FragmentActivity

    /** The colour (ARGB) the bars' content is drawn against. */
    val contentColor: Int

    fun getRootView(): View

    override fun hostActivity(): FragmentActivity = activity

    /**
     * getRootView never returns null, so topInset always reads the insets of this view.
     */
    override fun rootView(): View? = getRootView()
}
