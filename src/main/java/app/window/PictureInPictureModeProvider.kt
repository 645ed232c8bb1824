/*
 * Registers and removes listeners that receive a PictureInPictureModeInfo on picture-in-picture
 * mode change events.
 */
package app.window

import pool.ValueConsumer

interface PictureInPictureModeProvider {
    fun addOnPictureInPictureModeChangedListener(listener: ValueConsumer<PictureInPictureModeInfo>)

    fun removeOnPictureInPictureModeChangedListener(listener: ValueConsumer<PictureInPictureModeInfo>)
}
