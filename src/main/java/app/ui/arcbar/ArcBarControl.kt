/*
 * Arc bar drawing calls plus a way to set the progress value.
 */
package app.ui.arcbar

interface ArcBarControl : ArcBarCanvas {
    fun setProgress(value: Int)
}
