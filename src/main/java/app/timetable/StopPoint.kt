package app.timetable

import android.location.Location
import app.agency.AgencyCollection
import app.agency.NullableIdSet
import format.TimeFormatter
import hu.hd.jalterix.modul.gtfs.model.Place
import app.model.SerializableBase
import search.Searchable
import strings.textBetween

/**
 * megallo, de itt fel van ruhazva meg tobbofele infora
 * arra is, hogy hova erkezik a megallott, esetleg ki lett bontva egy-egy info az allomas komplexumhoz.
 * POJO!!!
 */
open class StopPoint(val stopKey: Int, val infoID: Int, val stopID: String, val stopGroupID: Int, val stopName: String,
     /** ekezet nelkul aposztrof, zarojel nelkul */
     val stopNameNormalized: String,
                     val stopDescription: String?, val latitude: Double, val longitude: Double, val frequency: Int,
                     val enterExit: String?, val place: Place, val placeParent: Place, val agencyIDs: AgencyCollection) : SerializableBase(), Searchable<String> {

    var extraInfo: NullableIdSet? = null
    /** distanceFrom menti el, ha kerik */
    var lastDistance: Float? = null

    // lazy initialization
    @delegate:Transient
    val location: Location by lazy {
        // Cached on first access and transient, so after deserialization it is rebuilt from
        // latitude and longitude.
        val lastPosition = Location("")
        lastPosition.latitude = latitude
        lastPosition.longitude = longitude
        lastPosition
    }

    // lazy initialization
    @delegate:Transient
    val latLngPair: Pair<Double, Double> by lazy {

        Pair(latitude, longitude)
    }

    val hasLastDistance: Boolean
        get() = lastDistance != null

    /**
     * An empty string counts as having no enter/exit info.
     */
    val hasEnterExit: Boolean
        get() = enterExit != null && "" != enterExit

    override fun equals(o: Any?): Boolean {
        return o is StopPoint && stopKey == o.stopKey
    }

    override fun matchesQuery(s: String): Boolean {
        // Only the stop name is normalized and lowercased; the query is used as given, so callers
        // must pass it already normalized and lowercase.
        val upper = TimeFormatter.normalize(stopName).lowercase()
        return upper.contains(s)
    }

    override fun hashCode(): Int {
        return stopID.hashCode()
    }

    /**
     * a hely neve (by) szerepel-e a megallo neveben, vagy forditva.
     * @return true, ha a teljes nev, a zarojel elotti resz vagy a zarojeles resz egyezik / tartalmazza a stopName-et
     */
    fun placeNameIsInStopName(by: Place = placeParent) : Boolean {
        val placeFullName : String = by.name

        // With no "(" the whole name is kept; a name starting with "(" yields an empty prefix,
        // which every stopName contains, so the result is then always true.
        val placeNameUntilParen : String = placeFullName.substringBefore("(").trim().toString()
        
        // Null when the name has no parenthesized part, which turns off the third check.
        val placeNameParenText : String? = placeFullName.textBetween("(", ")")?.trim()?.toString()

        // Containment is tested both ways, so a shorter stop name inside a longer place name also
        // matches.
        val fullEqual = placeFullName == this.stopName || this.stopName.contains(placeFullName) || placeFullName.contains(this.stopName)
        val untilParenEqual =  placeNameUntilParen == this.stopName || this.stopName.contains(placeNameUntilParen) || placeNameUntilParen.contains(this.stopName)
        val placeNameParenTextEqual =  placeNameParenText != null && (placeNameParenText == this.stopName || this.stopName.contains(placeNameParenText) || placeNameParenText.contains(this.stopName))

        return fullEqual || untilParenEqual || placeNameParenTextEqual
    }

    /**
     * a hely neve (by) NEM FORDUL ELO a stopName-ben.
     */
    fun placeNameIsTotalDifferent(by: Place = placeParent) : Boolean = !this.placeNameIsInStopName(by)

    fun distanceFrom(location: Location, saveWhenCalculate: Boolean): Float {
        // Distance in meters; it is stored in lastDistance only when asked, leaving an earlier
        // value otherwise.
        val distance = this.location.distanceTo(location)
        if (saveWhenCalculate)
            lastDistance = distance
        return distance
    }

    override fun toString(): String {
        return stopName ?: super.toString()
    }
}
