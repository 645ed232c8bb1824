/*
 * Configuration exception with a fixed message, annotated @Keep so code shrinking retains it.
 */
package hu.hd.jalterix.modul.gtfs.exception

import androidx.annotation.Keep

@Keep
class NoSelectedStopException : WrongConfigException("No selected stop")
