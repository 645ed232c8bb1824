/*
 * Exception type whose three constructors pass nothing, a message or a cause straight to
 * StartalizerRuntimeException.
 */
package hu.hd.jalterix.modul.gtfs.exception

import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException

class GtfsStreamSavingException : StartalizerRuntimeException {

    constructor() : super()
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)

}
