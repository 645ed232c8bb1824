/*
 * Holds one install entry point. It is marked @Keep so that code shrinking keeps it even when
 * nothing references it.
 */
package hu.hd.jalterix.modul.helper

import androidx.annotation.Keep

object SqlChiper {

	@Keep
	fun install() {
	}
}
