package hu.hd.sdk.startalizer.exception

import hu.hd.sdk.startalizer.exception._base.StartalizerRuntimeException

/**
 * Thrown on purpose by the developer crash test, to check the crash screen and reporting.
 */
class TestException : StartalizerRuntimeException("Crash test")
