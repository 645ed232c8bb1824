/*
 * Holds whether the window is in picture-in-picture mode, plus an optional Configuration from the
 * second constructor. Only the flag is readable, through isInPictureInPictureMode.
 */
package app.window

import android.content.res.Configuration

class PictureInPictureModeInfo {
    private val inPictureInPictureMode: Boolean
    private var newConfig: Configuration? = null

    constructor(inPictureInPictureMode: Boolean) {
        this.inPictureInPictureMode = inPictureInPictureMode
    }

    constructor(inPictureInPictureMode: Boolean, newConfig: Configuration) : this(
        inPictureInPictureMode
    ) {
        this.newConfig = newConfig
    }

    fun isInPictureInPictureMode(): Boolean {
        return inPictureInPictureMode
    }
}
