/*
 * Open base for the fixed-message configuration exceptions, forwarding its message unchanged to
 * StartalizerRuntimeException.
 */
package hu.hd.jalterix.modul.gtfs.exception

import androidx.annotation.Keep
import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException

@Keep
open class WrongConfigException(
    message: String
) : StartalizerRuntimeException(message)
