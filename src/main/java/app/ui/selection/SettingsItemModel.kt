/*
 * Holds one selectable option: its label, a mutable selection flag and a payload.
 */
package app.ui.selection

class SettingsItemModel<T>(
    val name: String,
    var isSelected: Boolean,
    val data: T,
) {
    /**
     * Equality and hash include the mutable isSelected, so selecting an item changes both.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingsItemModel<*>) return false

        if (name != other.name) return false
        if (isSelected != other.isSelected) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + isSelected.hashCode()
        // A null data hashes to 0 through Kotlin's nullable hashCode.
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String {
        return "SettingsItemModel(name=$name, isSelected=$isSelected, data=$data)"
    }
}
