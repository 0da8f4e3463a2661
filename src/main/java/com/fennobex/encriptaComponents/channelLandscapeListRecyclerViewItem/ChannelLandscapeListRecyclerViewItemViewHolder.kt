/*
 * Drives one horizontal row of landscape channels. The base constructor calls setupView, where a
 * subclass assigns its views and adapter, and then registers LiveData observers with the row as
 * owner. Assigning sectionId empties the adapter and starts two view-model fetches, one for the
 * section and one for its channels. While the row is started, the observers fill the title, the
 * section image and the list, and they hide the spinner on channels or on an error. An empty
 * channel list is reported to the delegate through hideEmptyCell.
 */
package com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemDelegate
import com.squareup.picasso.Picasso

/**
 * One titled, horizontal row of the landscape channels of a section. Subclasses assign the views and the
 * adapter in setupView before calling super.setupView.
 */
open class ChannelLandscapeListRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: ChannelLandscapeRecyclerViewItemDelegate?) : LifecycleRecyclerViewViewHolder(itemView) {

    // Declared before init, which runs the subclass's setupView that assigns them.
    open var titleTxt: TextView? = null
    open var sectionImg: ImageView? = null
    open var recyclerView: RecyclerView? = null
    open var loadingPb: ProgressBar? = null
    open var channelLandscapeListAdapter: ChannelLandscapeListRecyclerViewItemAdapter? = null

    /**
     * Created before init, so the observers registered there have a view model to attach to.
     */
    val viewModel = ChannelLandscapeListRecyclerViewItemViewModel()

    /**
     * Each assignment clears the row and loads the section and its channels; the section id is
     * also the channel location id.
     */
    var sectionId: Int? = null
        set(value) {
            field = value
            // Clearing first keeps a recycled row from showing the previous section's channels
            // while the new ones load.
            channelLandscapeListAdapter?.channelViewModels = listOf()
            channelLandscapeListAdapter?.notifyDataSetChanged()
            // A null id leaves the row empty and starts no fetch; the spinner keeps whatever
            // visibility it had.
            if (value != null) {
                loadingPb?.visibility = View.VISIBLE
                // Both fetches run on every assignment, even when the id is unchanged. Their
                // results arrive only through the observers below.
                viewModel.fetchSection(value)
                viewModel.fetchChannels(value)
            }
        }

    init {
        // setupView is open and called from this constructor, so an override runs before the
        // subclass's own property initializers. An override must not rely on those initializers,
        // and any value it stores in an initialized subclass property is overwritten afterwards.
        setupView(itemView)
        setupObservers()
    }

    open fun setupView(view: View) {
        // With no recyclerView assigned, the row gets no layout manager or adapter and never shows
        // channels.
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            // This is the only place the adapter is attached, so a subclass must set
            // channelLandscapeListAdapter before calling super.setupView.
            recyclerView.adapter = channelLandscapeListAdapter
        }
    }

    private fun setupObservers() {
        // Owned by the row, so section updates reach the views only while the adapter has the row
        // marked attached.
        viewModel.sectionViewModel.observe(this) { section ->
            titleTxt?.text = section?.name
            // Without an image view the title is still set; only the image step is skipped.
            val sectionImg = sectionImg ?: return@observe
            val imageURL = section?.imageURL
            if (imageURL != null) {
                Picasso.get().load(imageURL).into(sectionImg)
            } else {
                // Clearing the image keeps a recycled row from showing the previous section's
                // picture when the new section has none.
                sectionImg.setImageDrawable(null)
            }
        }

        viewModel.channelViewModels.observe(this) { channelViewModels ->
            loadingPb?.visibility = View.GONE
            channelLandscapeListAdapter?.channelViewModels = channelViewModels
            channelLandscapeListAdapter?.notifyDataSetChanged()
            // The id reported is the sectionId current when the result is delivered; with
            // sectionId null, nothing is reported.
            if (channelViewModels.isEmpty()) {
                sectionId?.let { delegate?.hideEmptyCell(it) }
            }
        }

        viewModel.error.observe(this) {
            // A null error leaves the spinner as it is, and no error clears the channels the
            // adapter already holds.
            if (it != null) loadingPb?.visibility = View.GONE
        }
    }
}
