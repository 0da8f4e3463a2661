package com.fennobex.mediaDetail.childRecyclerViewItemView

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.encriptaDownloader.EncriptaDownloader
import com.fennobex.encriptaDownloader.EncriptaDownloaderMedia
import com.fennobex.encriptaDownloader.LicenseVault
import com.fennobex.mediaDetail.MediaDetailModels
import com.fennobex.mediaDetail.MediaDetailWorker
import com.fennobex.misc.DownloadButton
import com.fennobex.ottvs.OTTVS
import com.fennobex.widevine.Widevine
import com.facebook.shimmer.ShimmerFrameLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * | UI elements |
 *
 * Episode items inside a season
 *
 * Thumbnail image
 * - plays the video on tap
 *
 * Title label
 * - plays the video on tap
 *
 * Description label
 * - plays the video on tap
 *
 * Media progress bar
 * - plays the video on tap
 * - shows the watched percentage
 *
 * Share button
 * - shares the video on tap
 *
 * Download button
 * - plays offline video on tap
 * - downloads the video on tap
 * - cancels the download on tap while downloading
 * - displays the download status
 */
open class ChildMediaRecyclerViewItemViewHolder(constraintLayout: ConstraintLayout, val context: Context, val delegate: ChildMediaRecyclerViewItemViewDelegate?, ) : RecyclerView.ViewHolder(constraintLayout) {

    // Views
    open var thumbImageView: ImageView? = null
    open var mediaProgressBar: ProgressBar? = null
    open var titleTxt: TextView? = null
    open var descriptionTextView: TextView? = null
    open var shimmerFrameLayout: ShimmerFrameLayout? = null
    open var shareButton: ImageButton? = null
    open var downloadButton: DownloadButton? = null

    // Properties
    var mediaDetailViewModel: MediaDetailModels.MediaDetailViewModel? = null
        set(value) {
            field = value
            // Each assignment refreshes the labels, progress, thumbnail and download button, so
            // rebinding a recycled holder only needs this setter.
            reload()
        }
    open var placeholderImageId = 0

    // Handler of the download button reload loop
    var handler: Handler? = null

    init {
        // setupView runs from the base constructor, so it sees only view properties that already
        // hold a value at that point.
        setupView(constraintLayout)
    }

    /// Stuff to do right after view is created
    open fun setupView(view: ViewGroup) {
        // Start shimmering
        shimmerFrameLayout?.showShimmer(true)

        // Start loop to reload downloadButton
        if (downloadButton != null) {
            // The reload loop starts only if downloadButton is set at setup. It repeats every 5000
            // ms on the main thread and reposts itself until the adapter ends it with the screen.
            handler = Handler(Looper.getMainLooper())
            handler!!.postDelayed(object : Runnable {
                override fun run() {
                    reloadDownloadButton()
                    handler?.postDelayed(this, 5000)
                }
            }, 5000)
        }

        // On share button tapped
        shareButton?.setOnClickListener(View.OnClickListener { _ ->
            if (mediaDetailViewModel == null) return@OnClickListener

            // Get unique name
            val uniqueName = mediaDetailViewModel?.uniqueName ?: return@OnClickListener

            // Share
            delegate?.shareOnAny("episodios/$uniqueName")
        })

        // On download button tapped
        downloadButton?.setOnClickListener(View.OnClickListener { _ ->
            if (mediaDetailViewModel == null) return@OnClickListener

            // Play offline if downloaded
            if (EncriptaDownloader.default?.downloadForMediaId(mediaDetailViewModel!!.id) != null) {
                // Play
                delegate?.playOffline(mediaDetailViewModel!!)
            }
            else {
                // A progress of -1.0 means no download is running, so the tap starts one. Any
                // other value, including a null downloader, falls through to cancel.
                if (EncriptaDownloader.default?.progressForMediaId(mediaDetailViewModel!!.id) == -1.0) {
                    // With no signed-in user the tap asks for sign-up, as the row tap does.
                    if (OTTVS.currentUserId == null) {
                        delegate?.requireSignUp()
                        return@OnClickListener
                    }

                    // Fetch entitle
                    MediaDetailWorker().fetchEntitle(mediaDetailViewModel!!.id, OTTVS.currentUserId!!) { _, _ ->
                        // Back to UI thread
                        val handler = Handler(Looper.getMainLooper())
                        // The entitle callback may arrive off the main thread, so the license and
                        // media downloads are started from the main looper.
                        handler.post {
                            // Get dashStreamingURL
                            val dashStreamingURL = Uri.parse(mediaDetailViewModel!!.dashStreamingURL!!)
                            val currentUserId = OTTVS.currentUserId!!
                            val deviceIdentifier = DeviceIdentityManager.default().identifier(context)
                            val crypto = EncriptaCrypto()
                            // baseURL takes two values, in this order: the encrypted user id as
                            // hex, then the encrypted device identifier as hex.
                            val widevineProxyURL = Uri.parse(
                                Widevine.environment.baseURL.format(
                                    crypto.byteArrayToHex(
                                        crypto.encrypt(
                                            currentUserId.toString()
                                        )
                                    )!!,
                                    crypto.byteArrayToHex(
                                        crypto.encrypt(
                                            deviceIdentifier
                                        )
                                    )!!))

                            // Start Downloading licence
                            LicenseVault.default.downloadLicenseFor(
                                dashStreamingURL,
                                widevineProxyURL,
                                context)

                            // Start downloading media
                            val media = EncriptaDownloaderMedia(
                                mediaDetailViewModel!!.id,
                                mediaDetailViewModel!!.title!!,
                                mediaDetailViewModel!!.description!!,
                                mediaDetailViewModel!!.portraitImageURL!!
                            )
                            // The portrait image URL is passed both inside the media record and as
                            // the artwork to download.
                            EncriptaDownloader.default?.download(media,
                                dashStreamingURL,
                                Uri.parse(mediaDetailViewModel!!.portraitImageURL))
                        }
                    }
                }
                else {
                    // Cancel download
                    EncriptaDownloader.default?.cancelDownloadForMediaId(mediaDetailViewModel!!.id)
                }
            }

            // Reload
            reloadDownloadButton()
        })

        // On child tapped
        itemView.setOnClickListener {
            // Taps before a view model is bound do nothing.
            mediaDetailViewModel?.let { mediaDetailViewModel ->
                if (OTTVS.currentUser == null)
                    // With no signed-in user, the tap asks for sign-up instead of playing.
                    delegate?.requireSignUp()
                else
                    delegate?.play(mediaDetailViewModel)
            }
        }
    }

    /// Private

    private fun reload() {
        // Set titleTxt
        titleTxt?.text = mediaDetailViewModel?.title

        // Set descriptionTextView
        descriptionTextView?.text = mediaDetailViewModel?.description

        // Set mediaProgressBar
        mediaProgressBar?.progress = mediaDetailViewModel?.percentageSeen?.let {
            // percentageSeen is a fraction scaled to 0–100 and truncated. For example, 0.375 gives
            // 37, and null gives 0.
            return@let (it * 100).toInt()
        } ?: 0

        // Set thumbImageView
        reloadImages()

        // Set download button
        reloadDownloadButton()
    }

    /**
     * Loads landscape URL i and falls back to the next URL on failure. It stops early if the
     * holder has since been bound to a different media id, so a recycled row never gets a stale
     * image.
     */
    private fun fetchImage(
        holder: ChildMediaRecyclerViewItemViewHolder,
        i: Int,
        model: MediaDetailModels.MediaDetailViewModel) {

        // Fetch image block
        if (holder.mediaDetailViewModel?.id != model.id) return

        // Fetch image
        Picasso.get()
            .load(model.landscapeImageURLs?.get(i))
            .placeholder(holder.placeholderImageId)
            .into(holder.thumbImageView, object : Callback {
                override fun onSuccess() {
                    // Hide shimmer
                    holder.shimmerFrameLayout?.hideShimmer()
                }

                // The shimmer is hidden only once an image loads or the last URL fails.
                override fun onError(e: java.lang.Exception?) {
                    // Try the next image URL
                    if ((i + 1) < (model.landscapeImageURLs?.size ?: 0)) {
                        // With three URLs, indices 0, 1 and 2 are tried in turn. After index 2
                        // fails, only the placeholder remains.
                        fetchImage(holder, (i + 1), model)
                    }
                    else {
                        // Hide shimmer
                        holder.shimmerFrameLayout?.hideShimmer()
                    }
                }
            })
    }

    private fun reloadImages() {
        // With no URL list the shimmer is left running.
        if (mediaDetailViewModel?.landscapeImageURLs == null) return

        fetchImage(this, 0, mediaDetailViewModel!!)
    }

    private fun reloadDownloadButton() {
        if (mediaDetailViewModel == null) return
        if (downloadButton == null) return

        // Get download
        val download = EncriptaDownloader.default?.downloadForMediaId(mediaDetailViewModel!!.id)

        // If download exists
        if (download != null) {
            // Button statuses: 2 means downloaded (a tap plays offline), 1 means downloading (a
            // tap cancels), and 0 means not downloaded (a tap starts a download).
            downloadButton?.status = 2
        }
        else {
            val progress = EncriptaDownloader.default?.progressForMediaId(mediaDetailViewModel!!.id)
            downloadButton?.status = if (progress != -1.0) 1 else 0
        }
   }
}
