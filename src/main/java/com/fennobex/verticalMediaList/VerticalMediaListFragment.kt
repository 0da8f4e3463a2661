/*
 * Shows a paged grid of media that a view model loads from a section, from items related to one
 * media item, or from a text search, chosen by the "source" argument. onViewCreated reads the
 * arguments, sets the source and sets up the grid once the view has a width. It then adds a scroll
 * listener that requests the next page near the end of the list, observes the view model's
 * LiveData and wires the search field. Every load goes through reload(), and results come back
 * through the mediaViewModels observer into the adapter. Tapping a media cell resets the paging
 * state and asks the hosting activity to open its detail.
 */
package com.fennobex.verticalMediaList

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.encriptaThemeManager.ThemeManager
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity

open class VerticalMediaListFragment : Fragment(), MediaRecyclerViewItemDelegate, ToolbarFragment {

    companion object {
        /**
         * Passing null leaves the fragment without arguments, and requireArguments() in
         * onViewCreated then throws, so callers need to pass a bundle.
         */
        fun newInstance(arguments: Bundle? = null): VerticalMediaListFragment {
            val fragment = VerticalMediaListFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    // View model
    internal val viewModel by viewModels<VerticalMediaListFragmentViewModel>()

    // Views
    open var editText: EditText? = null
    /**
     * Both views start as null and must be assigned before onViewCreated, or the grid, the paging
     * listener and the search watcher are never attached.
     */
    open var recyclerView: RecyclerView? = null

    // Other
    private var source: VerticalMediaListSource? = null
    private var mediaType: Int? = null
    private var showSearchField = true

    /**
     * Stays null unless set from outside or by a subclass; while it is null, the grid gets no
     * adapter and loaded results are dropped.
     */
    open var verticalMediaListAdapter: VerticalMediaListRecyclerViewAdapter? = null

    /**
     * Every assignment reloads, even of the same text, and each edit in the search field assigns
     * it.
     */
    var searchQuery: String? = null
        set(value) {
            field = value
            reload()
        }

    /**
     * Resets the view model first; for a non-null source it then starts a load and empties the
     * adapter's list.
     */
    private fun setSource(value: VerticalMediaListSource?) {
        source = value
        viewModel.reset()
        source?.let {
            reload()
            verticalMediaListAdapter?.mediaViewModels = listOf()
            verticalMediaListAdapter?.notifyDataSetChanged()
        }
    }

    // Toolbar fragment
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    override var toolbarTitle: ToolbarTitle? = null
    override var toolbarContainer: ToolbarContainer? = null
    override var showsBottomBar: Boolean = false

    // Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = requireArguments()
        // Bundle.getInt returns 0 for a missing key; if fromRawValue yields null, reload() returns
        // early and nothing ever loads.
        setSource(VerticalMediaListSource.fromRawValue(bundle.getInt("source")))
        // Because getInt never returns null, mediaType is non-null from here on, which is 0 if the
        // key is absent.
        bundle.getInt("mediaType").also { mediaType = it }

        // The search field stays allowed unless the argument is explicitly present.
        if (bundle.containsKey("showSearchField")) {
            showSearchField = bundle.getBoolean("showSearchField")
        }

        setupViews()

        recyclerView?.let {
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // GridLayoutManager extends LinearLayoutManager, so the grid reports a real
                    // position here; any other manager counts as 0.
                    val lastItemVisibleIndex = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: 0
                    // Five items before the end: with 40 items loaded the limit is 35, so once
                    // position 36 is visible the next page is asked for. If nothing is loaded yet,
                    // the limit is 0.
                    val triggerLimit = (viewModel.mediaViewModels.value?.let { it.size - 5 } ?: 0)

                    if (lastItemVisibleIndex > triggerLimit) {
                        // Skips the request while a load runs, when no more pages exist, or when
                        // the next page was already loaded, so repeated scroll events don't fetch
                        // one page twice.
                        if (!viewModel.loadingState.isLoading && viewModel.loadingState.hasMore && !viewModel.loadingState.loaded.contains(viewModel.loadingState.currentPage + 1)) {
                            viewModel.loadingState.currentPage += 1
                            reload()
                        }
                    }
                }
            })
        }

        setupObservers()
        configureEditors()
        reload()
    }

    private fun setupObservers() {
        val sectionViewModel = viewModel.sectionViewModel
        val mediaViewModels = viewModel.mediaViewModels
        val error = viewModel.error

        // The lambda parameter shadows the fragment's viewModel; it is the section value, whose
        // name becomes the title.
        sectionViewModel.observe(viewLifecycleOwner, Observer { viewModel ->
            toolbarTitle = ToolbarTitle(viewModel?.name, null)
            toolbarContainer?.updateToolbarTitle(this)
        })

        // Null emissions are ignored; a non-null list replaces the adapter's whole list and
        // redraws every row.
        mediaViewModels.observe(viewLifecycleOwner) {
            it?.let {
                verticalMediaListAdapter?.mediaViewModels = it
                verticalMediaListAdapter?.notifyDataSetChanged()
            }
        }

        error.observe(viewLifecycleOwner) { error ->
            error?.let {
                Toast.makeText(context, error.localizedMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun setupViews() {
        // Waits for a layout pass so the RecyclerView's width is known; the null layoutManager
        // check makes setup run once.
        view?.viewTreeObserver?.addOnGlobalLayoutListener {
            if (recyclerView?.layoutManager == null) {
                if (recyclerView?.adapter == null) {
                    val itemWidth = ThemeManager.size(ThemeManager.Size.SizeValue.COVER_WIDTH)
                    // Whole columns that fit: width 1080 with an item width of 300 gives 3.6,
                    // truncated to 3.
                    val numberOfItems = (recyclerView?.let { it.width / itemWidth } ?: 0.0).toInt()
                    // Zero columns, because the view is not measured yet or is narrower than one
                    // item, leaves the layoutManager null, so the next layout pass tries again.
                    if (numberOfItems > 0) {

                        recyclerView?.let { rv ->
                            rv.layoutManager = GridLayoutManager(lifecycleActivity, numberOfItems)
                            addRecyclerViewItemDecoration(rv, itemWidth, numberOfItems)
                            rv.adapter = verticalMediaListAdapter
                        }
                    }
                }
            }
        }
    }

    private fun addRecyclerViewItemDecoration(recyclerView: RecyclerView, itemWidth: Double, numberOfItems: Int) {
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildLayoutPosition(view)
                // Width left over after fitting whole items, spread between the gaps
                val remainingWidth = parent.width.toDouble() % itemWidth

                // Width 1080 with item width 300 leaves 180; 180 / 4 = 45, then 45 / 2 = 22 by
                // integer division.
                val margin = ((remainingWidth / (numberOfItems + 1)).toInt()) / 2

                outRect.top = margin
                outRect.bottom = margin

                // Position modulo the column count picks the column. With 3 columns, positions 0,
                // 3 and 6 are first (left 33, right 22 when margin is 22), positions 2, 5 and 8
                // are last, and the rest get 22 on both sides. With one column, every item takes
                // the first branch.
                if (position % numberOfItems == 0) {
                    outRect.left = (margin * 1.5).toInt()
                    outRect.right = margin
                } else if ((position + 1) % numberOfItems == 0) {
                    outRect.left = margin
                    outRect.right = (margin * 1.5).toInt()
                } else {
                    outRect.left = margin
                    outRect.right = margin
                }
            }
        })
    }

    // Editors
    private fun configureEditors() {
        editText?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    searchQuery = editable.toString()
                }
            })
        }
    }

    // Actions
    private fun reload() {
        // Nothing loads until a source is set.
        if (source == null) { return }

        editText?.let {
            // The search field shows only for search lists that allow it.
            it.visibility = if (source == VerticalMediaListSource.SEARCH && showSearchField) View.VISIBLE else View.GONE
        }

        when (source) {
            // Ids are read from the arguments on every reload; a missing key gives 0.
            VerticalMediaListSource.SECTION -> viewModel.loadSection(requireArguments().getInt("sectionId"))
            VerticalMediaListSource.RELATED_TO -> viewModel.loadFromRelated(requireArguments().getInt("mediaId"))
            VerticalMediaListSource.SEARCH -> {
                val query = searchQuery
                val type = mediaType

                // A search runs only after a query has been typed.
                if (query != null && type != null) { viewModel.loadFromSearch(query, type) }

            }
            else -> {}
        }
    }

    // Media delegate
    override fun cellDidTouchOnMediaWithId(cell: MediaRecyclerViewItemViewHolder, mediaId: Int) {
        // The scroll listener reads its page counters from this fresh state, so paging starts
        // over.
        viewModel.loadingState = VerticalMediaListFragmentViewModel.LoadingState()

        // If the hosting activity is not a CoreCoordinator, a tap only resets paging.
        val coordinator = lifecycleActivity as? CoreCoordinator
        coordinator?.showMediaDetail(mediaId)
    }

    override fun cellDidTouchOnSectionWithId(cell: MediaListRecyclerViewItemViewHolder, sectionId: Int) {
        // Not needed
    }

    override fun hideEmptyCell(sectionId: Int) {
        // Not needed
    }
}
