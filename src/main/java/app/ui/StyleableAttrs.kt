package app.ui

import hu.hd.jalterix.R

/**
 * The attribute sets the app's own views read from their layouts, by index.
 */
object StyleableAttrs {
    /** BaseRecyclerView: 0 anchor view id, 1 fling speed, 2 max height. */
    @JvmField
    val recyclerViewAttrs: IntArray = R.styleable.BaseRecyclerView

    /** CustomEvaporateTextView: 0 whether text changes evaporate. */
    @JvmField
    val customEvaporateTextView: IntArray = R.styleable.CustomEvaporateTextView
}
