/*
 * Exception that computes its message on each read from the stored stopSetID, ignoring the message
 * of the no-argument base constructor.
 */
package hu.hd.jalterix.modul.gtfs.exception

import hu.hd.sdk.startalizer.exception._base.StartalizerNullPointerException

class InvalidStopSetIDException(
    private val stopSetID: Int
) : StartalizerNullPointerException() {

    override val message: String
        get() = "Invalid stopSetID ($stopSetID), because should be included"

}
