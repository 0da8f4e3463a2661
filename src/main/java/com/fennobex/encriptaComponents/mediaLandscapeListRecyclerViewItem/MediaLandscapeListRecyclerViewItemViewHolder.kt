/*
 * Drives one horizontal row of landscape media loaded from a source. The base constructor calls
 * setupView, where a subclass assigns its views and adapter; setupView then attaches the adapter
 * and makes the title and the section image open the section. Assigning source resets the view
 * model, empties the list and reloads it. The row-owned observers fill the title, the image and
 * the list. An empty result from a Section source asks the delegate to hide that section, while
 * other kinds of source stay visible when empty.
 */
package com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemDelegate
import com.squareup.picasso.Picasso

/**
 * One titled, horizontal row of landscape media loaded from its source. Subclasses assign the
 * views and the adapter in setupView before calling super.setupView.
 */
open class MediaLandscapeListRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: MediaLandscapeRecyclerViewItemDelegate?) : LifecycleRecyclerViewViewHolder(itemView) {

    // Declared before init, which runs the subclass's setupView that assigns them.
    open var titleTxt: TextView? = null
    open var sectionImg: ImageView? = null
    open var recyclerView: RecyclerView? = null
    open var loadingPb: ProgressBar? = null
    open var mediaLandscapeListAdapter: MediaLandscapeListRecyclerViewItemAdapter? = null

    /**
     * Created before init, so the observers have a view model when they are registered.
     */
    val viewModel = MediaLandscapeListRecyclerViewItemViewModel()

    /**
     * Each assignment clears the row and loads it again from the new source.
     */
    var source: MediaLandscapeListRecyclerViewItemViewHolderSource? = null
        set(value) {
            field = value
            // Runs even when the new source is null, so clearing the source leaves an empty row
            // and starts no reload.
            viewModel.reset()
            mediaLandscapeListAdapter?.mediaViewModels = listOf()
            mediaLandscapeListAdapter?.notifyDataSetChanged()
            if (value != null) {
                // The spinner is shown only when a reload starts; it is hidden by a non-null media
                // list or an error.
                loadingPb?.visibility = View.VISIBLE
                viewModel.reload(value)
            }
        }

    init {
        // An override of this open method runs from the base constructor, before the subclass's
        // own property initializers.
        setupView(itemView)
        setupObservers()
    }

    open fun setupView(view: View) {
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            // The adapter is attached only here, so mediaLandscapeListAdapter must be set before
            // super.setupView is called.
            recyclerView.adapter = mediaLandscapeListAdapter
        }

        // Only a section has a list of its own to open.
        val openSection = View.OnClickListener {
            (source as? MediaLandscapeListRecyclerViewItemViewHolderSource.Section)?.let {
                delegate?.cellDidTouchOnSectionWithId(this, it.id)
            }
        }
        // The listener reads source at tap time rather than at setup, so it follows a recycled
        // row's new source. With a null or non-section source a tap does nothing, and a view that
        // is null at setup never gets the listener.
        titleTxt?.setOnClickListener(openSection)
        sectionImg?.setOnClickListener(openSection)
    }

    private fun setupObservers() {
        // The title has its own LiveData, separate from sectionViewModel, which here supplies only
        // the image.
        viewModel.title.observe(this) { titleTxt?.text = it }

        viewModel.sectionViewModel.observe(this) { section ->
            val sectionImg = sectionImg ?: return@observe
            val imageURL = section?.imageURL
            if (imageURL != null) {
                Picasso.get().load(imageURL).into(sectionImg)
            } else {
                // Clearing keeps the previous section's picture off a recycled row when the new
                // one has no image.
                sectionImg.setImageDrawable(null)
            }
        }

        viewModel.mediaViewModels.observe(this) { mediaViewModels ->
            // reset() posts null while a new source loads.
            if (mediaViewModels == null) return@observe
            // Any real list, empty or not, ends the loading state.
            loadingPb?.visibility = View.GONE
            mediaLandscapeListAdapter?.mediaViewModels = mediaViewModels
            mediaLandscapeListAdapter?.notifyDataSetChanged()
            // Only a Section source is reported empty, with the id of the source current when the
            // list arrives.
            if (mediaViewModels.isEmpty()) {
                (source as? MediaLandscapeListRecyclerViewItemViewHolderSource.Section)?.let {
                    delegate?.hideEmptyCell(it.id)
                }
            }
        }

        viewModel.error.observe(this) {
            // A null error changes nothing, and an error never clears media already in the
            // adapter.
            if (it != null) loadingPb?.visibility = View.GONE
        }
    }
}
