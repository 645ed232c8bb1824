/*
 * Shared helpers that let the browse tests drive HomeActivity as a user would, all built on
 * awaitMain, which runs the main looper until a condition holds. Home starts the activity and
 * reaches its sheet pages, map and search bar. The View extensions walk the view tree and draw
 * frames so that scrolls and page loads advance. They also read the texts a user could see and tap
 * the view that holds a given text. Map taps reach the map's click listeners through reflection on
 * its private fields.
 */
package browse

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoritesManager
import app.home.agency.AbstractAgencyFragment
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.MapView
import com.huawei.hms.maps.drawnCircles
import com.huawei.hms.maps.drawnPolygons
import hu.hd.jalterix.app.activity.HomeActivity
import hu.hd.jalterix.modul.gtfs.favorites.model.items._base.BaseFavoriteModel
import hu.hd.jalterix.modul.gtfs.model.Place
import hu.hd.jalterix.modul.gtfs.model.StopGroupWithStops
import jalterix.layer.base.BaseTerkepLayer.ItemGroup
import org.junit.Assert.assertNotNull
import sheet.SheetViewModel
import testutil.awaitMain
import testutil.openDrawer
import testutil.tap
import testutil.homeAction
import testutil.startHome
import kotlin.reflect.KClass

/** The stand-in map that the map view under this view hands to its ready callbacks. */
fun View.shownMap(): HuaweiMap {
    // Filled in by the callback. The wait below covers a callback that arrives later on the main
    // looper.
    var map: HuaweiMap? = null
    // single() throws unless exactly one MapView lies under this view.
    all().filterIsInstance<MapView>().single().getMapAsync { map = it }
    awaitMain { map != null }
    return map!!
}

/** The sample town's main square, where its stop group 1 stands. */
val mainSquare = 46.2530 to 20.1480

/** Whether [favorite] is among the stored favourites now. */
fun favorited(favorite: BaseFavoriteModel): Boolean {
    // Stays null until isFavorited answers, which lets the wait tell "not yet" apart from false.
    var result: Boolean? = null
    FavoritesManager.isFavorited(favorite) { result = it }
    awaitMain { result != null }
    return result!!
}

/** The home screen as a returning user reaches it from the launcher, and what the user taps on it. */
class Home {
    /**
     * startHome runs when Home is constructed, so every test holds a started activity at once.
     */
    val controller = startHome()
    val activity: HomeActivity get() = controller.get()
    /**
     * These are getters and not stored values, so the activity and its second page are looked up
     * again on each use.
     */
    val sheet: SheetViewModel get() = activity.getSecondPage().bottomSheet

    /** The current sheet page, once it is [page] and has its view. */
    fun <T : AbstractAgencyFragment<*, *>> page(page: KClass<T>): T {
        // Draws a frame on each check so pagers finish scrolling and the page can load. The page
        // must be current in the sheet and also present with a view.
        awaitMain { activity.window.decorView.frame(); sheet.isCurrentPage(page) && find(page) != null }
        // Lets the found page run its posted work before the test reads it.
        settle(activity.window.decorView)
        return find(page)!!
    }

    /**
     * Takes the last fragment of the class that has a view, so a newer page of the same class wins
     * over an older one still in the manager.
     */
    private fun <T : AbstractAgencyFragment<*, *>> find(page: KClass<T>): T? =
        activity.getSecondPage().childFragmentManager.fragments.filterIsInstance(page.java).lastOrNull { it.view != null }

    fun homeAction(text: String) = activity.homeAction(text)

    /** The user opens the drawer and taps its menu row showing [title]. */
    fun drawer(title: String) {
        activity.openDrawer().requireView().tapText(title)
    }

    /** The map shows [center] at [zoom] (the user pans there) and its layers are drawn. */
    fun showMapAt(center: Pair<Double, Double>, zoom: Float) {
        val map = activity.getListPage()
        // moveToPosition is only called once the map controller holds a map.
        awaitMain { huaweiMap() != null }
        map.mapController.moveToPosition(center, false, zoom)
        // Asks the layer module for a refresh with no delay, so the shapes for the new position
        // can be awaited.
        map.terkepLayerModul.scheduleRefresh(0)
    }

    /** The stand-in map the app draws on, once the app's map extension holds it. */
    fun huaweiMap(): HuaweiMap? {
        if (!activity.getListPage().mapController.hasMap()) return null
        return activity.getListPage().requireView().shownMap()
    }

    /**
     * Reads a private listener field of the map by reflection. The !! fails the test if no
     * listener was set.
     */
    private fun listener(name: String): Any =
        HuaweiMap::class.java.getDeclaredField(name).apply { isAccessible = true }.get(huaweiMap())!!

    /** The user taps the circle drawn for stop group [groupId]. */
    fun tapStopGroup(groupId: Int) {
        val map = huaweiMap()!!
        // Shapes can appear after the refresh, so the tap first waits for the group's circle.
        awaitMain { map.drawnCircles.any { groupOf(it.tag) == groupId } }
        val circle = map.drawnCircles.first { groupOf(it.tag) == groupId }
        (listener("circleClickListener") as HuaweiMap.OnCircleClickListener).onCircleClick(circle)
        settle(activity.window.decorView)
    }

    /** The user taps the hexagon drawn for place [placeId]. */
    fun tapPlace(placeId: Int) {
        val map = huaweiMap()!!
        awaitMain { map.drawnPolygons.any { placeOf(it.tag) == placeId } }
        val polygon = map.drawnPolygons.first { placeOf(it.tag) == placeId }
        (listener("polygonClickListener") as HuaweiMap.OnPolygonClickListener).onPolygonClick(polygon)
        settle(activity.window.decorView)
    }

    /** The stop groups the map shows a circle for. */
    fun circledStopGroups(): Set<Int> = huaweiMap()!!.drawnCircles.mapNotNull { groupOf(it.tag) }.toSet()

    /**
     * A drawn shape's tag is an ItemGroup. This returns the group id of its first
     * StopGroupWithStops, or null for any other tag.
     */
    private fun groupOf(tag: Any?) = (tag as? ItemGroup<*>)?.items?.filterIsInstance<StopGroupWithStops>()?.firstOrNull()?.stopGroup?.groupID
    private fun placeOf(tag: Any?) = (tag as? ItemGroup<*>)?.items?.filterIsInstance<Place>()?.firstOrNull()?.id

    /** The user taps the search bar's input and types [text]. */
    fun type(text: String) {
        // The first EditText under the second page is taken as the search input.
        val input = activity.getSecondPage().requireView().all().filterIsInstance<EditText>().first()
        input.tap()
        // The tap focuses the input, as a user's would, before the text is set.
        input.setText(text)
        settle(activity.window.decorView)
    }

    fun back() {
        // Going through the dispatcher lets the activity's registered back callbacks handle the
        // press.
        activity.onBackPressedDispatcher.onBackPressed()
        settle(activity.window.decorView)
    }

    fun close() {
        controller.pause().stop().destroy()
    }
}

/** Runs the main looper for a while (animations, posted work, the search's debounce), drawing [view]'s screen. */
fun settle(view: View? = null) {
    var runs = 0
    // The condition returns true on the 20th check, so the looper always runs 20 rounds whatever
    // the screen does. When a view is given, a frame is drawn each round.
    awaitMain { view?.frame(); ++runs >= 20 }
}

/**
 * The screen draws a frame, as a device's display does on its own: the pagers' smooth scrolls
 * advance while drawn (Robolectric's default graphics never draws), and the sheet's pages load
 * once their pager is idle.
 */
fun View.frame() {
    val root = rootView
    // A view not yet laid out has zero width or height, and a bitmap can't be created with a zero
    // size, so nothing is drawn.
    if (root.width > 0 && root.height > 0) root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
}

/**
 * Pre-order: the view itself, then each child's subtree in child order.
 */
fun View.all(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

/**
 * The texts shown under this view (visible views only), less those that another shown text of
 * their row or card (a few layouts up) draws over: the user can't read them.
 */
fun View.texts(): List<String> {
    val shown = all().filter { it.isShown && it is TextView }.map { it as TextView }
    // A text is dropped when any other shown text draws over it, so two texts that overlap each
    // other can both be dropped.
    return shown.filter { text -> shown.none { it !== text && it.drawsOver(text) } }.map { it.text.toString() }
}

private fun TextView.drawsOver(other: TextView): Boolean {
    // Up to four ancestors above this text make up its row or card.
    val row = generateSequence(parent as? View) { it.parent as? View }.take(4).toList()
    // Texts that share no ancestor within four levels never count as overlapping.
    if (generateSequence(other.parent as? View) { it.parent as? View }.take(4).none { it in row }) return false
    val drawn = drawnLines() ?: return false
    // Only a drawn area of at least 4 by 4 pixels covers the other text. A text with no layout
    // neither covers nor is covered.
    return other.drawnLines()?.let { drawn.intersect(it) && drawn.width() >= 4 && drawn.height() >= 4 } ?: false
}

/** Where this text's laid-out lines are drawn on its window; null while it has none. */
private fun TextView.drawnLines(): Rect? {
    // A blank text, or one not laid out yet, has no drawn area.
    val lines = layout?.takeIf { text.isNotBlank() } ?: return null
    val at = IntArray(2).also { getLocationInWindow(it) }
    val x = at[0] + totalPaddingLeft - scrollX
    val y = at[1] + totalPaddingTop - scrollY
    // Spans from the leftmost line start to the rightmost line end. The height is the layout's,
    // clipped to the view below its top padding. For example, at window x 10 with a left padding
    // of 4 and lines from 2 to 50, the rect runs from x 16 to 64.
    return Rect(x + (0 until lines.lineCount).minOf { lines.getLineLeft(it) }.toInt(), y,
        x + (0 until lines.lineCount).maxOf { lines.getLineRight(it) }.toInt(), y + minOf(lines.height, height - totalPaddingTop))
}

/** Waits until a shown text under this view contains [text], scrolling its lists on (the user looks for it). */
fun View.awaitText(text: String) {
    // On a timeout, the view tree is printed and then the failure is rethrown.
    runCatching {
        awaitMain {
            frame()
            // When no text matches, false.also scrolls every list that can still move by 200
            // pixels, and the wait goes on.
            texts().any { it.contains(text) } || false.also {
                all().filterIsInstance<RecyclerView>().forEach { list ->
                    if (list.canScrollVertically(1)) list.scrollBy(0, 200)
                    if (list.canScrollHorizontally(1)) list.scrollBy(200, 0)
                }
            }
        }
    }.onFailure { println(dump()); throw it }
}

/**
 * Writes one line per view, indented two spaces per level: class, visibility, size and, for a
 * TextView, its text.
 */
fun View.dump(indent: String = ""): String = buildString {
    append(indent).append(this@dump.javaClass.simpleName).append(" v=").append(visibility).append(" ").append(width).append("x").append(height)
    if (this@dump is TextView) append(" '").append(text).append("'")
    append('\n')
    if (this@dump is ViewGroup) for (i in 0 until childCount) append(getChildAt(i).dump("$indent  "))
}

/** The user taps the view showing [text] (the nearest view that takes a tap). */
fun View.tapText(text: String) {
    awaitText(text)
    // Takes the first shown TextView whose text contains the searched text.
    var view: View? = all().first { it.isShown && it is TextView && it.text.toString().contains(text) }
    // Climbs the parents to the nearest view with a click listener, so a tap on a row's text
    // reaches the view that handles it.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    assertNotNull("nothing takes a tap on '$text'", view)
    view!!.tap()
    // Settles this view's screen so the tap's effects are in place before the caller's next step.
    settle(this)
}
