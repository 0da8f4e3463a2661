/*
 * Drives one horizontal row of channels for a section. The base constructor calls setupView, where
 * a subclass assigns its views and adapter, and then registers LiveData observers owned by the
 * row. Assigning sectionId empties the adapter and asks the view model for the section and its
 * channels. While the row is started, the observers fill the title, the image and the list, hide
 * the spinner on a result or an error, and report an empty section to the delegate.
 */
package com.fennobex.encriptaComponents.channelListRecyclerViewItem

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemDelegate
import com.squareup.picasso.Picasso

/**
 * One titled, horizontal row of the channels of a section. Subclasses assign the views and the
 * adapter in setupView before calling super.setupView.
 */
open class ChannelListRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: ChannelRecyclerViewItemDelegate?) : LifecycleRecyclerViewViewHolder(itemView) {

    // Declared before init, which runs the subclass's setupView that assigns them.
    open var titleTxt: TextView? = null
    open var sectionImg: ImageView? = null
    open var recyclerView: RecyclerView? = null
    open var loadingPb: ProgressBar? = null
    open var channelListAdapter: ChannelListRecyclerViewItemAdapter? = null

    /**
     * Created before init, so setupObservers has a view model to observe.
     */
    val viewModel = ChannelListRecyclerViewItemViewModel()

    /**
     * Each assignment clears the row and loads the section and its channels; the section id is
     * also the channel location id.
     */
    var sectionId: Int? = null
        set(value) {
            field = value
            // Emptying the adapter first keeps a recycled row from showing the old section's
            // channels while the new ones load.
            channelListAdapter?.channelViewModels = listOf()
            channelListAdapter?.notifyDataSetChanged()
            // A null id clears the row and fetches nothing; the spinner is left as it was.
            if (value != null) {
                loadingPb?.visibility = View.VISIBLE
                // The section and channel fetches run on every assignment, the same id included,
                // and report back only through the observers.
                viewModel.fetchSection(value)
                viewModel.fetchChannels(value)
            }
        }

    init {
        // Because this open call runs from the base constructor, a subclass override runs before
        // the subclass's own initializers and must not depend on them.
        setupView(itemView)
        setupObservers()
    }

    open fun setupView(view: View) {
        // If no recyclerView was assigned, neither the layout manager nor the adapter is set and
        // the row stays blank.
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            // The adapter is attached only here, so channelListAdapter has to be set before
            // super.setupView is called.
            recyclerView.adapter = channelListAdapter
        }
    }

    private fun setupObservers() {
        // The row is the owner, so updates arrive only while it is marked attached.
        viewModel.sectionViewModel.observe(this) { section ->
            titleTxt?.text = section?.name
            // A missing image view skips only the image; the title has already been set.
            val sectionImg = sectionImg ?: return@observe
            val imageURL = section?.imageURL
            if (imageURL != null) {
                Picasso.get().load(imageURL).into(sectionImg)
            } else {
                // Clearing keeps the previous section's picture off a recycled row when the new
                // section has no image.
                sectionImg.setImageDrawable(null)
            }
        }

        viewModel.channelViewModels.observe(this) { channelViewModels ->
            loadingPb?.visibility = View.GONE
            channelListAdapter?.channelViewModels = channelViewModels
            channelListAdapter?.notifyDataSetChanged()
            // The id sent to the delegate is whatever sectionId holds when the list arrives; a
            // null sectionId sends nothing.
            if (channelViewModels.isEmpty()) {
                sectionId?.let { delegate?.hideEmptyCell(it) }
            }
        }

        viewModel.error.observe(this) {
            // A null error changes nothing, and an error never clears channels already in the
            // adapter.
            if (it != null) loadingPb?.visibility = View.GONE
        }
    }
}
