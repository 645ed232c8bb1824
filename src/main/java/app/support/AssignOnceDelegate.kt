package app.support

// Keeps the first assigned value; later assignments are ignored.
class AssignOnceDelegate<T>(private var storedValue: T, private var assigned: Boolean = false) {

    operator fun getValue(thisRef: Any, property: kotlin.reflect.KProperty<*>): T {
        return storedValue
    }

    /**
     * Only the first set is kept; with assigned=true even that is ignored.
     */
    operator fun setValue(thisRef: Any, property: kotlin.reflect.KProperty<*>, value: T) {
        if (!assigned) {
            assigned = true
            storedValue = value
        }
    }

}
