/*
 * Runnable that copies the anchor's current height into the recycler's top padding and leaves its
 * other paddings unchanged.
 */
package hu.hd.jalterix.view.recyclerview._base

import android.view.View

class TopPaddingUpdater(
    private val anchor: View,
    private val recycler: BaseRecyclerView
) : Runnable {
    override fun run() {
        val n = anchor.height
        recycler.setPadding(recycler.paddingLeft, n, recycler.paddingRight, recycler.paddingBottom)
    }
}
