/*
 * Identifies a stop in a stop list by its stop set id and its index within the direction. equals
 * and hashCode both use exactly these two fields, so it can serve as a set or map key.
 */
package app.timetable

import java.io.Serializable

/**
 *  megallo lista payloadja.
 *  stopSetID + indexInDirection
 */
class StopAsPayload(val stopSetID: Int, val indexInDirection: Int) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StopAsPayload) return false

        if (stopSetID != other.stopSetID) return false
        if (indexInDirection != other.indexInDirection) return false

        return true
    }

    override fun hashCode(): Int {
        var result = stopSetID
        result = 31 * result + indexInDirection
        return result
    }

    override fun toString(): String {
        return "StopAsPayload(stopSetID=$stopSetID, indexInDirection=$indexInDirection)"
    }
}
