/*
 * Shows one media. onViewCreated attaches the adapter, binds the observers and asks the view model
 * for the media together with this device's identifier. The view model publishes the media and its
 * listed children separately, and each arrival replaces its own field in the adapter and redraws
 * every row. Header, episode, season tab and related media callbacks all land here. Season picks
 * go back to the view model, sharing builds a system intent, and playback, purchase and sign-up
 * requests go to the hosting activity as a CoreCoordinator.
 */
package com.fennobex.mediaDetail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel
import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewDelegate
import com.fennobex.purchaseItem.PurchaseItemFragment
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity

/**
 * The detail of the media named by the "uniqueNameOrId" argument ("includeDisabled" also shows
 * disabled media). A subclass inflates the view in onCreateView and assigns recyclerView and
 * mediaDetailAdapter; this class fills them and turns the rows' taps into CoreCoordinator calls.
 */
open class MediaDetailFragment : Fragment(), ToolbarFragment,
    MediaDetailHeaderRecyclerViewItemViewDelegate, SeasonSelectorRecyclerViewItemViewDelegate,
    ChildMediaRecyclerViewItemViewDelegate, MediaRecyclerViewItemDelegate {

    /**
     * Toolbar state starts empty; nothing here assigns it.
     */
    override var toolbarTitle: ToolbarTitle? = null
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    override var toolbarContainer: ToolbarContainer? = null
    override var showsBottomBar = false

    val viewModel by viewModels<MediaDetailFragmentViewModel>()

    open var recyclerView: RecyclerView? = null
    open var mediaDetailAdapter: MediaDetailAdapter? = null

    /**
     * Null when lifecycleActivity is not a CoreCoordinator, which turns every coordinator request
     * below into a no-op.
     */
    private val coordinator: CoreCoordinator?
        get() = lifecycleActivity as? CoreCoordinator

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = mediaDetailAdapter

        setupObservers()

        // Without the argument the observers are bound but nothing is fetched, so the list stays
        // empty.
        val uniqueNameOrId = arguments?.getString("uniqueNameOrId") ?: return
        // getBoolean already gives false for a missing key; the elvis only covers a missing
        // arguments bundle.
        val includeDisabled = arguments?.getBoolean("includeDisabled") ?: false
        // Fetches again on every view creation, sending the device identifier alongside the ids.
        viewModel.fetchMediaDetail(uniqueNameOrId, includeDisabled, DeviceIdentityManager.default().identifier(requireContext()))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaDetailAdapter?.markLifecycleDestroyed()
    }

    private fun setupObservers() {
        viewModel.mediaDetailViewModel.observe(viewLifecycleOwner) { mediaDetailViewModel ->
            mediaDetailViewModel ?: return@observe
            mediaDetailAdapter?.mediaDetailViewModel = mediaDetailViewModel
            mediaDetailAdapter?.notifyDataSetChanged()
        }

        // Not null-checked: a null list reaches the adapter too, as happens for a media without
        // children.
        viewModel.childrenMediaDetailViewModels.observe(viewLifecycleOwner) { children ->
            mediaDetailAdapter?.childrenMediaDetailViewModels = children
            mediaDetailAdapter?.notifyDataSetChanged()
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            error ?: return@observe
            Toast.makeText(context, error.localizedMessage, Toast.LENGTH_LONG).show()
        }
    }

    // Header and episode rows
    override fun play(media: MediaDetailViewModel) {
        // Only online play goes through executeIfAllowed; offline play and the trailer go straight
        // to the coordinator.
        executeIfAllowed(media) {
            coordinator?.playMainMediaOf(media.id)
        }
    }

    override fun playOffline(media: MediaDetailViewModel) {
        coordinator?.playOfflineMainMediaOf(media.id)
    }

    override fun playTrailer(media: MediaDetailViewModel) {
        coordinator?.playTrailerOf(media.id)
    }

    /** A null media (the discount offer) asks for any plan. */
    override fun subscribe(media: MediaDetailViewModel?) {
        // A media without a plan tier also falls back to 0.
        coordinator?.showNoPlanAlert(media?.planTier ?: 0)
    }

    override fun rent(media: MediaDetailViewModel) {
        // rent and purchase open the same screen and are told apart only by the TransactionType
        // raw value.
        coordinator?.showPurchaseItem(media.id, PurchaseItemFragment.TransactionType.RENTAL.rawValue)
    }

    override fun purchase(media: MediaDetailViewModel) {
        coordinator?.showPurchaseItem(media.id, PurchaseItemFragment.TransactionType.PURCHASE.rawValue)
    }

    override fun requireSignUp() {
        coordinator?.showNoUserAlert()
    }

    override fun showCannotTransactError() {
        // The null listener leaves the button only to close the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage("Compras e assinaturas não estão disponíveis neste aparelho.")
            .setPositiveButton("OK", null)
            .show()
    }

    /** Shares the web address of mediaId (a path such as "filmes/<uniqueName>") through the system sheet. */
    override fun shareOnAny(mediaId: String) {
        // The text is the share base URL resource with mediaId appended as is, with no separator
        // added, so the resource must end where the path begins; the chooser has no title.
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.textShareBaseURL) + mediaId)
        startActivity(Intent.createChooser(send, null))
    }

    // The named targets open the same sheet, where the user picks the app.
    override fun shareOnFacebook(mediaId: String) = shareOnAny(mediaId)

    override fun shareOnTelegram(mediaId: String) = shareOnAny(mediaId)

    override fun shareOnWhatsApp(mediaId: String) = shareOnAny(mediaId)

    override fun shareOnTwitter(mediaId: String) = shareOnAny(mediaId)

    // Season tabs
    override fun cellDidRequestSeasonWithIndex(cell: SeasonSelectorRecyclerViewItemViewHolder, index: Int) {
        // The view model ignores an index with no matching season and drops answers for earlier
        // picks.
        viewModel.selectSeason(index)
    }

    // Related media row
    override fun cellDidTouchOnMediaWithId(cell: MediaRecyclerViewItemViewHolder, mediaId: Int) {
        // Handled as on the section list: a media opens its detail and a section opens its
        // vertical list.
        coordinator?.showMediaDetail(mediaId)
    }

    override fun cellDidTouchOnSectionWithId(cell: MediaListRecyclerViewItemViewHolder, sectionId: Int) {
        coordinator?.showVerticalList(sectionId)
    }

    /** Only section rows report empty; the related row has no section to drop. */
    override fun hideEmptyCell(sectionId: Int) {}
}
