/*
 * Exception exposing the offending field name publicly and building its message from that name on
 * each read, instead of passing text to the base.
 */
package hu.hd.jalterix.modul.gtfs.exception

import androidx.annotation.Keep
import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException

@Keep
class WrongLocalDatabaseFieldException(
    val fieldName: String
) : StartalizerRuntimeException() {

    override val message: String
        get() = "Probably wrong stored or missing field in local stored database: $fieldName"

}
