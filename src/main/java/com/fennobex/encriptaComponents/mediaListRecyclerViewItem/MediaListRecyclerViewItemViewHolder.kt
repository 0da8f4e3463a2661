/*
 * Drives one horizontal row of media loaded from a source. The base constructor calls setupView,
 * where a subclass assigns its views and adapter; setupView then attaches the adapter and makes
 * the title and the section image open the section. Assigning source resets the view model,
 * empties the list and reloads. The observers, owned by the row, fill the title, the image and the
 * list. An empty result from a Section source asks the delegate to hide that section; an empty row
 * from any other source stays visible.
 */
package com.fennobex.encriptaComponents.mediaListRecyclerViewItem

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.squareup.picasso.Picasso

/**
 * One titled, horizontal row of media loaded from its source. Subclasses assign the views and the
 * adapter in setupView before calling super.setupView.
 */
open class MediaListRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: MediaRecyclerViewItemDelegate?) : LifecycleRecyclerViewViewHolder(itemView) {

    // Declared before init, which runs the subclass's setupView that assigns them.
    open var titleTxt: TextView? = null
    open var sectionImg: ImageView? = null
    open var recyclerView: RecyclerView? = null
    open var loadingPb: ProgressBar? = null
    open var mediaListAdapter: MediaListRecyclerViewItemAdapter? = null

    /**
     * Created before init so that setupObservers has a view model to observe.
     */
    val viewModel = MediaListRecyclerViewItemViewModel()

    /**
     * Each assignment clears the row and loads it again from the new source.
     */
    var source: MediaListRecyclerViewItemViewHolderSource? = null
        set(value) {
            field = value
            // Runs for a null source too, so setting null empties the row and starts no reload.
            viewModel.reset()
            mediaListAdapter?.mediaViewModels = listOf()
            mediaListAdapter?.notifyDataSetChanged()
            if (value != null) {
                // The spinner shows only when a reload starts, and a non-null list or an error
                // hides it again.
                loadingPb?.visibility = View.VISIBLE
                viewModel.reload(value)
            }
        }

    init {
        // Because setupView is open and runs from this constructor, an override runs before the
        // subclass's own property initializers and must not depend on them.
        setupView(itemView)
        setupObservers()
    }

    open fun setupView(view: View) {
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            // mediaListAdapter has to be set before super.setupView, since no later step attaches
            // the adapter.
            recyclerView.adapter = mediaListAdapter
        }

        // Only a section has a list of its own to open.
        val openSection = View.OnClickListener {
            (source as? MediaListRecyclerViewItemViewHolderSource.Section)?.let {
                delegate?.cellDidTouchOnSectionWithId(this, it.id)
            }
        }
        // The listener checks source only when tapped, so a recycled row opens its current
        // section. Taps with a null or non-section source do nothing, and views still null at this
        // point never get the listener.
        titleTxt?.setOnClickListener(openSection)
        sectionImg?.setOnClickListener(openSection)
    }

    private fun setupObservers() {
        // The title comes from its own LiveData; sectionViewModel is used here only for the image.
        viewModel.title.observe(this) { titleTxt?.text = it }

        viewModel.sectionViewModel.observe(this) { section ->
            val sectionImg = sectionImg ?: return@observe
            val imageURL = section?.imageURL
            if (imageURL != null) {
                Picasso.get().load(imageURL).into(sectionImg)
            } else {
                // Clearing keeps the previous section's picture off a recycled row when the new
                // section has none.
                sectionImg.setImageDrawable(null)
            }
        }

        viewModel.mediaViewModels.observe(this) { mediaViewModels ->
            // reset() posts null while a new source loads.
            if (mediaViewModels == null) return@observe
            // Any real list, even an empty one, ends the loading state.
            loadingPb?.visibility = View.GONE
            mediaListAdapter?.mediaViewModels = mediaViewModels
            mediaListAdapter?.notifyDataSetChanged()
            // An empty list is reported only for a Section source, using the id of whatever source
            // is set when the list arrives.
            if (mediaViewModels.isEmpty()) {
                (source as? MediaListRecyclerViewItemViewHolderSource.Section)?.let {
                    delegate?.hideEmptyCell(it.id)
                }
            }
        }

        viewModel.error.observe(this) {
            // A null error is ignored, and an error leaves any media already in the adapter in
            // place.
            if (it != null) loadingPb?.visibility = View.GONE
        }
    }
}
