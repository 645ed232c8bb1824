/*
 * Exception taking no arguments whose message comes from an overridden getter, so it is fixed
 * text.
 */
package hu.hd.jalterix.modul.gtfs.exception

import hu.hd.sdk.startalizer.exception._base.StartalizerNullPointerException

class NoDirectionsInParentTypeException : StartalizerNullPointerException() {

    override val message: String
        get() = "Why required invalid direction type to load?"

}
