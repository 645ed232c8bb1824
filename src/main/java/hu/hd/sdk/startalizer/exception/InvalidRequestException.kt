package hu.hd.sdk.startalizer.exception

import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException

/**
 * Thrown when a request names something that can't be shown, such as a direction without stops.
 */
class InvalidRequestException : StartalizerRuntimeException("Invalid request")
