/*
 * Data for one chip, where equality depends on group and id only.
 */
package app.map.overlay

class ChipMenuItem(
    val groupType: GroupType,
    val id: Int,
    val title: Int,
    val icon: Int,
    val payload: Any? = null
) {
    override fun equals(other: Any?): Boolean {
        return other is ChipMenuItem && groupType == other.groupType && id == other.id
    }

    /**
     * Hashes the id alone, which stays consistent with equals because equal items share an id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "ChipMenuItem(groupType=$groupType, id=$id, title=$title, icon=$icon, payload=$payload)"
    }
}
