/*
 * Builds the animated view holder for one item type inside the given parent.
 */
package app.adapter.module

import android.view.ViewGroup
import app.swipe.AnimatedViewHolder
import animation.Item

internal interface ModuleViewHolderFactory<M : Item> {
    fun createViewHolder(parent: ViewGroup): AnimatedViewHolder<M>
}
