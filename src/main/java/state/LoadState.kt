/*
 * Two-value progress flag; no error or cancelled state exists.
 */
package state

/**
 * Where a route request stands: started (a search is running) or finished.
 */
enum class LoadState {
    STARTED,
    FINISHED
}
