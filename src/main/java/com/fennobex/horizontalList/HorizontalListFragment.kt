/*
 * Drives a screen of section rows. onViewCreated attaches the adapter, ties the observers to the
 * view's lifecycle, copies the optional location id into the view model and asks it for sections.
 * Loaded sections replace the adapter's list wholesale, and a row that turns out empty is removed
 * later through hideEmptyCell. Row taps come back through the delegate methods and go to the
 * hosting activity as a CoreCoordinator. Live events take a round trip: the tap makes the view
 * model fetch the event, and the observer starts playback once it arrives.
 */
package com.fennobex.horizontalList

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemModels
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemModels.BannerViewModel.ContentType
import com.fennobex.encriptaComponents.bannerRecyclerViewItem.BannerRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.bannerRecyclerViewItem.BannerRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.channelLandscapeRecyclerViewItem.ChannelLandscapeRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.channelRecyclerViewItem.ChannelRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.liveEventRecyclerViewItem.LiveEventRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity

/**
 * A vertical list of rows, one per section of the "sectionLocationId" argument. A subclass
 * inflates the view in onCreateView and assigns recyclerView and horizontalListAdapter; this
 * class fills them and turns the rows' taps into CoreCoordinator calls.
 */
open class HorizontalListFragment : Fragment(), ToolbarFragment,
    MediaRecyclerViewItemDelegate, MediaLandscapeRecyclerViewItemDelegate,
    BannerRecyclerViewItemDelegate, ChannelRecyclerViewItemDelegate,
    ChannelLandscapeRecyclerViewItemDelegate, LiveEventRecyclerViewItemDelegate {

    /**
     * Toolbar state starts empty and showsBottomBar starts false; nothing in this class assigns
     * them.
     */
    override var toolbarTitle: ToolbarTitle? = null
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    override var toolbarContainer: ToolbarContainer? = null
    override var showsBottomBar = false

    /**
     * Scoped to the fragment rather than its view, so loaded data outlives a view recreation.
     */
    val viewModel by viewModels<HorizontalListFragmentViewModel>()

    /**
     * Both are read once in onViewCreated; if they are still null then, every later use is a
     * silent no-op through the safe calls.
     */
    open var recyclerView: RecyclerView? = null
    open var horizontalListAdapter: HorizontalListRecyclerViewAdapter? = null

    /**
     * Read afresh on every tap; when lifecycleActivity is not a CoreCoordinator this is null and
     * the tap does nothing.
     */
    private val coordinator: CoreCoordinator?
        get() = lifecycleActivity as? CoreCoordinator

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = horizontalListAdapter

        // Observers are tied to viewLifecycleOwner, so each new view registers its own and the old
        // ones are dropped when that view is destroyed.
        setupObservers()

        // Without the argument the view model's location id stays null, which is sent as is.
        arguments?.takeIf { it.containsKey("sectionLocationId") }?.let {
            viewModel.sectionLocationId = it.getInt("sectionLocationId")
        }
        // Runs on every view creation, including a return from the back stack, so sections are
        // requested again each time.
        viewModel.fetchSections()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is a fragment field and outlives the view, so it is told here when the view
        // goes away.
        horizontalListAdapter?.markLifecycleDestroyed()
    }

    private fun setupObservers() {
        viewModel.sectionViewModels.observe(viewLifecycleOwner) { sectionViewModels ->
            sectionViewModels ?: return@observe
            // The whole list is swapped and redrawn, so rows removed earlier through hideEmptyCell
            // reappear with a fresh list.
            horizontalListAdapter?.sectionViewModels = sectionViewModels
            horizontalListAdapter?.notifyDataSetChanged()
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            error ?: return@observe
            Toast.makeText(context, error.localizedMessage, Toast.LENGTH_LONG).show()
        }

        // A live event arrives after a tap on a live banner or a live event cell.
        viewModel.liveEventViewModel.observe(viewLifecycleOwner) { liveEventViewModel ->
            liveEventViewModel ?: return@observe
            // Playback goes through executeIfAllowed with the fetched event, the same call a
            // landscape media tap uses.
            executeIfAllowed(liveEventViewModel) {
                coordinator?.playStreamingLiveEvent(liveEventViewModel.id)
            }
        }
    }

    // Media rows
    override fun cellDidTouchOnMediaWithId(cell: MediaRecyclerViewItemViewHolder, mediaId: Int) {
        coordinator?.showMediaDetail(mediaId)
    }

    /**
     * The two cellDidTouchOnSectionWithId overloads differ only in the cell's holder type; both
     * open the section's vertical list.
     */
    override fun cellDidTouchOnSectionWithId(cell: MediaListRecyclerViewItemViewHolder, sectionId: Int) {
        coordinator?.showVerticalList(sectionId)
    }

    // Landscape media rows
    override fun cellDidTouchOnSectionWithId(cell: MediaLandscapeListRecyclerViewItemViewHolder, sectionId: Int) {
        coordinator?.showVerticalList(sectionId)
    }

    /**
     * Unlike the portrait media row, which opens the detail, a landscape media tap plays the main
     * media directly.
     */
    override fun cellDidTouchOnMedia(cell: MediaLandscapeRecyclerViewItemViewHolder, mediaViewModel: MediaLandscapeListRecyclerViewItemModels.MediaViewModel) {
        executeIfAllowed(mediaViewModel) {
            coordinator?.playMainMediaOf(mediaViewModel.id)
        }
    }

    // Banners: only those with a target reach this.
    override fun cellDidTouchOnBannerWithViewModel(cell: BannerRecyclerViewItemViewHolder, bannerViewModel: BannerListRecyclerViewItemModels.BannerViewModel) {
        // A banner without targetId is ignored. For example, LIVE with targetId 42 calls
        // fetchLiveEvent(42), and the liveEventViewModel observer later plays event 42; LIVE_GRID
        // with 42 plays grid 42 at once; MOVIE with 42 opens detail 42.
        val targetId = bannerViewModel.targetId ?: return
        when (bannerViewModel.contentType) {
            ContentType.BOX, ContentType.VOLUME, ContentType.EPISODE, ContentType.MOVIE, ContentType.CLIP ->
                coordinator?.showMediaDetail(targetId)
            ContentType.LIVE -> viewModel.fetchLiveEvent(targetId)
            ContentType.LIVE_GRID -> coordinator?.playStreamingLiveEventGrid(targetId)
            else -> {}
        }
    }

    // Channels: no screen shows a single channel.
    override fun cellDidTouchOnChannelWithId(cell: ChannelRecyclerViewItemViewHolder, channelId: Int) {}

    override fun cellDidTouchOnChannelWithId(cell: ChannelLandscapeRecyclerViewItemViewHolder, channelId: Int) {}

    // Live events: taps come only while the event is on.
    override fun cellDidTouchOnLiveEventWithId(cell: LiveEventRecyclerViewItemViewHolder, liveEventId: Int) {
        // Does not play directly: the event is fetched first and played from the observer in
        // setupObservers.
        viewModel.fetchLiveEvent(liveEventId)
    }

    /**
     * Drops the section's row. Rows report from their observers, which can run during a layout
     * pass, so the change is posted.
     */
    override fun hideEmptyCell(sectionId: Int) {
        recyclerView?.post {
            val adapter = horizontalListAdapter ?: return@post
            // The position is looked up when the post runs, not when the report arrived, because
            // earlier posts may have removed rows. For example, ids [5, 8, 9] and sectionId 8 give
            // position 1.
            val position = adapter.sectionViewModels.indexOfFirst { it.id == sectionId }
            // The result is -1 when the section is already gone, for example on a second report
            // for the same row or after the list was replaced in the meantime.
            if (position < 0) return@post
            // Builds a new list without that index, leaving [5, 9] in the example; then only that
            // one row is removed and animated.
            adapter.sectionViewModels = adapter.sectionViewModels.filterIndexed { index, _ -> index != position }
            adapter.notifyItemRemoved(position)
        }
    }
}
