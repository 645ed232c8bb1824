/*
 * Keeps a loading flag beside the search toolbar's indicator: tasks given while loading wait and
 * run once loading is hidden, and the remaining methods forward to the toolbar.
 */
package maplayer

import app.map.overlay.LoadingIndicator

/**
 * Az alsó lap oldalainak segédje a főképernyő kereső eszköztárához: a betöltés jelzése (a
 * töltéscsík), a betöltés végére váró feladatok, a billentyűzet és a keresés figyelői.
 */
class MapOverlayHelper(private val searchController: LoadingIndicator) {

    private var loading = false

    /** A betöltés végén futó feladatok ([onLoaded]). */
    private val pendingTasks = ArrayList<() -> Unit>()

    /** Nem fut betöltés. */
    fun isLoaded(): Boolean = !loading

    /** A feladat a betöltés végén fut, ha nem fut betöltés, azonnal. */
    fun onLoaded(block: () -> Unit) {
        if (loading) {
            pendingTasks.add(block)
        } else {
            block()
        }
    }

    fun showLoading() {
        // The flag is not counted: two shows are ended by a single hide.
        loading = true
        searchController.scheduleOnAfter()
    }

    fun hideLoading() {
        loading = false
        searchController.scheduleOnBefore()
        // The queue is copied and cleared before the tasks run, so a task that starts loading
        // again and queues more work waits for the next hide instead of running now.
        val tasks = pendingTasks.toList()
        pendingTasks.clear()
        tasks.forEach { it() }
    }

    fun setAfterCallbackDefaults() = showLoading()

    fun clearCallbackDefaults() = hideLoading()

    /** A várakozó feladatok és a keresett szöveg törlése. */
    fun clear() {
        // Waiting tasks are dropped, not run.
        pendingTasks.clear()
        searchController.clearText()
    }

    /** A kereső eszköztár vissza az alap módjába. */
    fun setModeDefaults() = searchController.switchToMainPage(null)

    fun showKeyboard() = searchController.showKeyboard()

    fun hideKeyboard() = searchController.hideKeyboard()

    fun addListener(listener: LoadingIndicator.SearchListener) = searchController.addListener(listener)

    fun removeListener(listener: LoadingIndicator.SearchListener) = searchController.removeListener(listener)
}
