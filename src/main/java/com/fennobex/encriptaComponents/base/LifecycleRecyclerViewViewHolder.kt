/*
 * Gives a RecyclerView row a Lifecycle of its own, driven only by explicit calls. The row owns a
 * LifecycleRegistry that starts at INITIALIZED and moves only when a mark method sets a state.
 * STARTED makes LiveData observers active, CREATED makes them inactive and DESTROYED removes them.
 */
package com.fennobex.encriptaComponents.base

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView

/**
 * A row that observes LiveData with itself as the owner. Its adapter moves it through
 * markCreated (on creation), markAttach/markDetach (as the row enters and leaves the window) and
 * markDestroyed (when the list goes away), so observers get values only while the row is attached.
 */
open class LifecycleRecyclerViewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LifecycleOwner {

    // Initialised before any subclass init block, which may already observe with this owner.
    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    fun markCreated() {
        // Going from INITIALIZED to CREATED dispatches ON_CREATE; observers are registered but get
        // no values yet.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    fun markAttach() {
        // STARTED is the lowest state at which LiveData delivers, so an observer receives the
        // latest value as soon as the row is marked attached.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    fun markDetach() {
        // Going back to CREATED from STARTED dispatches ON_STOP; values posted while the row is
        // detached are held and delivered on the next markAttach.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    /**
     * Removes every observer. A destroyed row never becomes active again.
     */
    fun markDestroyed() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }
}
