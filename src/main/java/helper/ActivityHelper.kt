/*
 * Wraps one activity; from builds a new helper on every call, and none is cached.
 */
package helper

import android.app.Activity

/**
 * Helper bound to one activity; the route details screen keeps one for its lifetime.
 */
class ActivityHelper private constructor(val activity: Activity) {

    companion object {
        fun from(activity: Activity): ActivityHelper = ActivityHelper(activity)
    }
}
