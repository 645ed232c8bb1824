package home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.map.DrawerFragment
import hu.hd.jalterix.app.activity.HomeActivity

/** The drawer page of the Home screen. */
val HomeActivity.drawer: DrawerFragment
    get() = supportFragmentManager.fragments.filterIsInstance<DrawerFragment>().single()

/** The texts the screen shows now (its snackbars included). */
fun Activity.shownTexts(): List<String> {
    val texts = mutableListOf<String>()
    fun walk(view: View) {
        if (view is TextView) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(window.decorView)
    return texts
}
