package app.timetable

import app.agency.AgencyCollection
import hu.hd.jalterix.modul.gtfs.model.Place

/**
 * route megallo, a stopSet-en es a csoportokon beluli sorszamokkal.
 */
class GroupedStop(val index: Int,
    /** A stopSet id-ja */val stopSetID: Int,
    /** az allomas sorszama a csoporton belul */val sequence: Int,
    /** az allomas soszama az osszes allomasra */val groupSequence: Int,
    /** az allomas sorszam a csoportok kozott */val groupParentSequence: Int,
    /** az allomas soszama a KORNYEZO shapePoint-ok kozul. */val shapeSequence: Int,
                  stopKey: Int,
                  infoID: Int,
                  stopGroupID: Int,
                  stopID: String,
                  stopName: String,
                  /** ekezet nelkul aposztrof, zarojel nelkul */stopNameNormalized: String,
                  stopDescription: String?,
                  latitude: Double,
                  longitude: Double,
                  frequency: Int,
                  enterExit: String?,
                  place: Place,
                  placeParent: Place,
                  agencyIDs: AgencyCollection,
                  /** nincs eltolva az adat elotte semmivel */var isStartStopGroup: Boolean,
                  /** nincs eltolva az adat utanna semmivel */var isTerminalStopGroup: Boolean) : StopPoint(stopKey, infoID, stopID, stopGroupID, stopName, stopNameNormalized, stopDescription, latitude, longitude, frequency, enterExit, place, placeParent, agencyIDs) {
    /**
     * Reading this before parseElapsedTime has run throws UninitializedPropertyAccessException.
     */
    lateinit var elapsedTimeFromPrevious: Pair<Int, Int>

    /**
     * masolat uj indexekkel, a tobbi adat valtozatlan
     */
    fun withIndexes(index: Int, stopSetID: Int, sequence: Int, groupSequence: Int, groupParentSequence: Int) : GroupedStop =
            GroupedStop(index, stopSetID, sequence, groupSequence, groupParentSequence, this.shapeSequence, this.stopKey, this.infoID, this.stopGroupID, this.stopID, this.stopName, this.stopNameNormalized, this.stopDescription, this.latitude, this.longitude, this.frequency, this.enterExit, this.place, this.placeParent, this.agencyIDs, this.isStartStopGroup, this.isTerminalStopGroup)

    /**
     * in: 23-15 (ha nincs masodik ertek, az elso ismetlodik)
     */
    fun parseElapsedTime(raw: String) {
        // "23-15" gives (23, 15) and "23" gives (23, 23); a non-numeric part throws
        // NumberFormatException.
        val split = raw.split("-").map{it.toInt()}
        elapsedTimeFromPrevious = Pair(split.first(), split.getOrNull(1) ?: split.first())
    }

    override fun equals(other: Any?): Boolean {
        // Besides stop set and sequence, super.equals also requires the same stopKey.
        return other is GroupedStop && stopSetID == other.stopSetID && sequence == other.sequence && super.equals(other)
    }

    override fun hashCode(): Int {
        // Starts from the parent's stopID hash and mixes in, with the 31 multiplier, the position
        // fields that equals compares.
        var result = super.hashCode()
        result = result * 31 + stopSetID
        result = result * 31 + sequence
        return result
    }
}
