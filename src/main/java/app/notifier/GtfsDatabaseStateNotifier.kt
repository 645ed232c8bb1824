/*
 * Singleton that passes a database-availability flag to DatabaseCallback listeners through
 * onNotifyData; both public methods do the same.
 */
package app.notifier

import app.data.GtfsDatabaseReader
import app.observer.ObservableHandler

object GtfsDatabaseStateNotifier : ObservableHandler<GtfsDatabaseReader.DatabaseCallback>() {

    fun onDatabaseState(hasDatabase: Boolean) = onNotifyData { callback -> callback.onDatabaseChecked(hasDatabase) }

    @JvmField
    val instance: GtfsDatabaseStateNotifier = this

    fun notifyDatabaseState(state: Boolean) = onDatabaseState(state)
}
