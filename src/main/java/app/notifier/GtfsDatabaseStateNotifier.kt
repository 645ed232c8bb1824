package app.notifier

import app.data.GtfsDatabaseReader
import app.observer.ObservableHandler

object GtfsDatabaseStateNotifier : ObservableHandler<GtfsDatabaseReader.DatabaseCallback>() {

    /**
     * Passes the database presence flag to every registered DatabaseCallback.
     */
    fun onDatabaseState(hasDatabase: Boolean) = forEach { callback -> callback.onDatabaseChecked(hasDatabase) }
}
