package home

import app.map.DrawerFragment
import hu.hd.jalterix.app.activity.HomeActivity

/** The drawer page of the Home screen. */
val HomeActivity.drawer: DrawerFragment
    get() = supportFragmentManager.fragments.filterIsInstance<DrawerFragment>().single()
