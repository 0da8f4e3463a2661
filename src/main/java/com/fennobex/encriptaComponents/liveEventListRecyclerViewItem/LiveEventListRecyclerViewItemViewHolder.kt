/*
 * Drives one horizontal row of live events for a section. The base constructor calls setupView,
 * where a subclass assigns the recycler view, the title and the adapter, and then observes the
 * view model with the row as owner. Assigning sectionId resets the view model, empties the adapter
 * and asks for the section; the live events then arrive through liveEventViewModels. Unlike the
 * other rows it has no spinner or image, and it never uses its delegate for empty sections.
 */
package com.fennobex.encriptaComponents.liveEventListRecyclerViewItem

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemDelegate

/**
 * One titled, horizontal row of the live events of a section. Subclasses assign the views and the
 * adapter in setupView before calling super.setupView.
 */
open class LiveEventListRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: LiveEventRecyclerViewItemDelegate?) : LifecycleRecyclerViewViewHolder(itemView) {

    // Declared before init, which runs the subclass's setupView that assigns them.
    open var recyclerView: RecyclerView? = null
    open var titleTxt: TextView? = null
    open var liveEventListAdapter: LiveEventListRecyclerViewItemAdapter? = null

    /**
     * Created before init, so the observers set up there have a view model to use.
     */
    val viewModel = LiveEventListRecyclerViewItemViewModel()

    /**
     * Each assignment clears the row and loads the section, then its live events; the section id
     * is also the live location id.
     */
    var sectionId: Int? = null
        set(value) {
            field = value
            // Runs on every assignment, null included, so setting sectionId to null leaves an
            // empty row with nothing fetched.
            viewModel.reset()
            liveEventListAdapter?.liveEventViewModels = listOf()
            // Emptying the adapter keeps a recycled row from showing the previous section's events
            // while the new ones load.
            liveEventListAdapter?.notifyDataSetChanged()
            if (value != null) viewModel.fetchSection(value)
        }

    init {
        // setupView is open and called from the constructor, so an override runs before the
        // subclass's own property initializers.
        setupView(itemView)
        setupObservers()
    }

    open fun setupView(view: View) {
        // Without a recyclerView the row gets neither a layout manager nor an adapter.
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            // liveEventListAdapter must already be set when this runs, because nothing in this
            // class attaches a later adapter.
            recyclerView.adapter = liveEventListAdapter
        }
    }

    private fun setupObservers() {
        // A null section sets a null text, which clears the title.
        viewModel.sectionViewModel.observe(this) { titleTxt?.text = it?.name }

        viewModel.liveEventViewModels.observe(this) { liveEventViewModels ->
            // reset() posts null while a new section loads.
            if (liveEventViewModels == null) return@observe
            // An empty list is shown as an empty row and is not reported anywhere.
            liveEventListAdapter?.liveEventViewModels = liveEventViewModels
            liveEventListAdapter?.notifyDataSetChanged()
        }
    }
}
