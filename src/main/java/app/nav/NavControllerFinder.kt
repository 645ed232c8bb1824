package app.nav

import android.view.View
import java.lang.ref.WeakReference

/**
 * Looks up the [NavController] stored as a tag on a view or on one of its ancestors.
 */
object NavControllerFinder {

    /**
     * Finds the [NavController] set on [view] or on its nearest ancestor view.
     *
     * @param view the view searching for a controller
     * @return the controller associated with this view
     * @throws IllegalStateException if neither the view nor an ancestor has a controller set
     */
    @JvmStatic
    fun findNavController(view: View): NavController {
        // Returns the tag on the view itself before looking at any parent, so the nearest
        // controller wins.
        val navController = findNearestController(view)
        return if (navController != null) {
            navController
        } else {
            // navController is always null in this branch, so checkNotNull always throws
            // IllegalStateException with this message.
            checkNotNull(navController) { "View $view does not have a NavController set" }
        }
    }

    /**
     * Walks the view, then its parent, and so on, stopping when a parent is not a View; the first
     * tagged view wins.
     */
    private fun findNearestController(view: View) =
        generateSequence(view, ParentSelector).mapNotNull(ControllerSelector).firstOrNull()

    private object ParentSelector : (View) -> View? {
        override fun invoke(view: View) = view.parent as? View
    }

    private object ControllerSelector : (View) -> NavController? {
        override fun invoke(view: View) = getTaggedController(view)
    }

    private fun getTaggedController(view: View): NavController? {
        // The tag may hold the controller directly or through a WeakReference; a cleared reference
        // yields null, and the search moves on upward.
        return when (val tag = view.getTag(NavControllerTags.navControllerTag)) {
            is WeakReference<*> -> tag.get() as NavController?
            is NavController -> tag
            else -> null
        }
    }

    /**
     * Stores the given [NavController] as a tag on the given [View].
     */
    @JvmStatic
    fun setNavController(view: View, controller: NavController?) {
        // Passing null clears the tag, so later lookups from this view fall through to its
        // ancestors.
        view.setTag(NavControllerTags.navControllerTag, controller)
    }
}
