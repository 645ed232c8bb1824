package app.adapter.module

import android.view.ViewGroup
import app.swipe.AnimatedViewHolder
import app.adapter.item.Item

/**
 * Builds the view holder for one registered item class, bound to items of type M.
 */
interface ModuleViewHolderFactory<M : Item> {
    fun createViewHolder(parent: ViewGroup): AnimatedViewHolder<M>
}
