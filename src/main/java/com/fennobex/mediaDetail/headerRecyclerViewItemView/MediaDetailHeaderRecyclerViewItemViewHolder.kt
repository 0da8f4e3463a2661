/*
 * Binds the header of a media detail list: artwork, title, rating, age badge, traits, action
 * buttons and the rent, purchase, subscribe and download offers. Setting mediaDetailViewModel
 * calls reload, which redraws every section from that model, the global session state in OTTVS
 * (current user, subscription bitmask, whether transactions are allowed) and the
 * EncriptaDownloader singleton. Click handlers are wired once in setupView; they check session
 * state and then pass play, payment, trailer and sharing work to the optional delegate. Favorite
 * and watch-later toggles call the backend directly and redraw on the main thread, while a
 * main-thread handler re-polls download state every 2.5 seconds.
 */
package com.fennobex.mediaDetail.headerRecyclerViewItemView

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fennobex.encriptaDownloader.EncriptaDownloader
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailImages
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel
import com.fennobex.mediaDetail.MediaDetailModels.MediaDetailViewModel.MediaDetailType
import com.fennobex.mediaDetail.MediaDetailWorker
import com.fennobex.mediaDetail.custom.BlurTransform
import com.fennobex.mediaDetail.custom.BlurredImageView
import com.fennobex.mediaDetail.mediaTraitRecyclerViewItem.MediaTraitRecyclerViewAdapter
import com.fennobex.misc.LocalizedString
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.setBest.SetBestCall
import com.fennobex.ottvs.call.setRating.SetRatingCall
import com.fennobex.ottvs.call.setWish.SetWishCall
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.cast.framework.CastButtonFactory
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.text.NumberFormat
import java.util.Date
import java.util.Locale

/**
 * Every view field starts null and every use goes through a safe call, so any view that is not set
 * is skipped rather than failing. The delegate may be null, in which case clicks still run their
 * checks but nothing is played, bought or shared.
 */
open class MediaDetailHeaderRecyclerViewItemViewHolder(constraintLayout: ConstraintLayout, val context: Context, val delegate:MediaDetailHeaderRecyclerViewItemViewDelegate?) : RecyclerView.ViewHolder(constraintLayout) {
    open var backgroundShimmerFrameLayout: ShimmerFrameLayout? = null
    open var castButton: MediaRouteButton? = null
    open var coverShimmerFrameLayout: ShimmerFrameLayout? = null
    open var titleShimmerFrameLayout: ShimmerFrameLayout? = null
    open var detailShimmerFrameLayout: ShimmerFrameLayout? = null
    open var backgroundImageView: BlurredImageView? = null
    open var coverImageView: AppCompatImageView? = null
    open var trailerImageView: ImageView? = null
    open var downloadButton: Button? = null
    open var downloadProgressBar: ProgressBar? = null
    open var downloadContainer: ViewGroup? = null
    open var rentButton: Button? = null
    open var purchaseButton: Button? = null
    open var subscribeButton: Button? = null
    open var addToFavoritesButton: ImageButton? = null
    open var addToWatchLaterButton: ImageButton? = null
    open var shareButton: ImageButton? = null
    open var whatsAppShareButton: ImageButton? = null
    open var facebookShareButton: ImageButton? = null
    open var twitterShareButton: ImageButton? = null
    open var tvodButtonsLinearLayout: LinearLayout? = null
    open var discountLinearLayout: LinearLayout? = null
    open var discountSubscribeBtn: Button? = null
    open var rentalDiscountDescriptionTxt: TextView? = null
    open var purchaseDiscountDescriptionTxt: TextView? = null
    open var titleTxt: TextView? = null
    open var descriptionTextView: TextView? = null
    open var detailTextView: TextView? = null
    open var ratingBar: RatingBar? = null
    open var censureImageView: ImageView? = null
    open var traitsRecyclerView:RecyclerView? = null
    /**
     * Every assignment, including re-assigning the same model or null, runs a full reload, so
     * callers need no separate refresh call after binding.
     */
    var mediaDetailViewModel:MediaDetailViewModel? = null
        set(value) {
            field = value
            reload()
        }
    /**
     * Supplies the drawable resource ids for the age badges and the favorite and watch-later
     * icons; when it is null, those icons get resource id 0.
     */
    open var mediaDetailImages:MediaDetailImages? = null
    /**
     * Passed to Picasso as the placeholder for the landscape background image.
     */
    open var horizontalPlaceholderImageId: Int = 0
    /**
     * Passed to Picasso as the placeholder for the portrait cover image.
     */
    open var verticalPlaceholderImageId: Int = 0

    /**
     * Main-looper handler created in setupDownloadButton and used to schedule the recurring
     * download-state refresh.
     */
    var handler: Handler? = null

    /**
     * setupView runs from this constructor, so in a subclass it runs before that subclass's own
     * property initializers.
     */
    init {
        setupView(constraintLayout)
    }

    /**
     * Shimmers are started before any data arrives; reload and the image callbacks stop them one
     * by one as each section is filled. The view parameter is not read here.
     */
    open fun setupView(view: ViewGroup) {
        this.backgroundShimmerFrameLayout?.showShimmer(true)
        this.coverShimmerFrameLayout?.showShimmer(true)
        this.titleShimmerFrameLayout?.showShimmer(true)
        this.detailShimmerFrameLayout?.showShimmer(true)

        this.setupChromeCastButton()
        this.setupDownloadButton()
        this.setupPlayableButtons()
        this.setupActionButtons()
        this.setupShareButtons()
        this.setupTrailerButton()
    }

    private fun setupChromeCastButton() {
        this.castButton?.let {
            // Uses the application context so the cast button does not hold the holder's own
            // context.
            CastButtonFactory.setUpMediaRouteButton(this.context.applicationContext, it)
        }
    }
    private fun setupDownloadButton() {
        // A new main-thread handler is created on each call, so the refresh below always runs on
        // the UI thread and may touch views.
        this.handler = Handler(Looper.getMainLooper())

        // Refresh the download state periodically
        this.handler?.postDelayed(object : Runnable {
            // The runnable re-posts itself after each run, so reloadDownloadButton repeats every
            // 2500 ms with no end condition in this class; that is how the progress bar advances
            // during a download.
            override fun run() {
                this@MediaDetailHeaderRecyclerViewItemViewHolder.reloadDownloadButton()
                this@MediaDetailHeaderRecyclerViewItemViewHolder.handler?.postDelayed(this, 2500)
            }
        }, 2500)

        this.downloadButton?.setOnClickListener {
            this.download()
        }
    }
    /**
     * Each button only forwards to its private method; the sign-in, ownership and transaction
     * checks live in rent, purchase and subscribe.
     */
    private fun setupPlayableButtons() {
        this.rentButton?.setOnClickListener {
            this.rent()
        }

        this.purchaseButton?.setOnClickListener {
            this.purchase()
        }

        this.subscribeButton?.setOnClickListener {
            this.subscribe()
        }
    }
    private fun setupActionButtons() {
        this.addToWatchLaterButton?.setOnClickListener {
            this.addToWatchLater()
        }

        this.addToFavoritesButton?.setOnClickListener {
            this.addToFavourites()
        }
    }
    private fun setupShareButtons() {
        this.shareButton?.setOnClickListener {
            this.shareMedia()
        }
        this.whatsAppShareButton?.setOnClickListener {

            // The shared path is "<prefix>/<uniqueName>", where the prefix depends only on whether
            // the type is VOLUME. If the model or its uniqueName is null, nothing is shared.
            this.mediaDetailViewModel?.let { mediaDetailViewModel ->
                mediaDetailViewModel.uniqueName?.let { uniqueName ->
                    val mediaTypeString = if(mediaDetailViewModel.type == MediaDetailType.VOLUME)  "series" else "filmes"
                    this.delegate?.shareOnWhatsApp("${mediaTypeString}/${uniqueName}")
                }
            }
        }
        this.facebookShareButton?.setOnClickListener {
            this.mediaDetailViewModel?.let { mediaDetailViewModel ->
                mediaDetailViewModel.uniqueName?.let { uniqueName ->
                    val mediaTypeString = if(mediaDetailViewModel.type == MediaDetailType.VOLUME)  "series" else "filmes"
                    this.delegate?.shareOnFacebook("${mediaTypeString}/${uniqueName}")
                }
            }
        }
        this.twitterShareButton?.setOnClickListener {
            this.mediaDetailViewModel?.let { mediaDetailViewModel ->
                mediaDetailViewModel.uniqueName?.let { uniqueName ->
                    val mediaTypeString = if(mediaDetailViewModel.type == MediaDetailType.VOLUME)  "series" else "filmes"
                    this.delegate?.shareOnTwitter("${mediaTypeString}/${uniqueName}")
                }
            }
        }
    }
    private fun setupTrailerButton() {
        this.trailerImageView?.setOnClickListener {
            // The trailer is requested with the whole model; a tap before any model is bound does
            // nothing.
            this.mediaDetailViewModel?.let {
                this.delegate?.playTrailer(it)
            }
        }
    }

    /**
     * Tap handler with three outcomes: play a finished download offline, start a new download, or
     * cancel one that is running. Without a signed-in user id it returns silently instead of
     * asking for sign-up.
     */
    private fun download() {
        val mediaDetailViewModel = this.mediaDetailViewModel ?: return

        if (OTTVS.currentUserId == null) {
            return
        }

        if (EncriptaDownloader.default?.downloadForMediaId(mediaDetailViewModel.id) != null) {
            this.delegate?.playOffline(mediaDetailViewModel)
        } else {
            // A progress of -1.0 is treated as no download under way. The download starts only
            // after the entitlement fetch; DownloadResultHandler receives the model and this
            // holder.
            if (EncriptaDownloader.default?.progressForMediaId(mediaDetailViewModel.id) == -1.0) {
                val mediaDetailWorker = MediaDetailWorker()
                mediaDetailWorker.fetchEntitle(mediaDetailViewModel.id, OTTVS.currentUserId!!, DownloadResultHandler(mediaDetailViewModel, this))

            } else {
                // Reached when progress is anything other than -1.0, including null when no
                // default downloader exists; in that case the safe call makes the cancel a no-op.
                EncriptaDownloader.default?.cancelDownloadForMediaId(mediaDetailViewModel.id)
            }
        }

        // Redraws at once instead of waiting up to 2.5 s for the next scheduled refresh.
        this.reloadDownloadButton()
    }
    /**
     * Order of checks: bound model, signed-in user (else sign-up), already owned (then play),
     * transactions allowed (else error), and only then the rent request.
     */
    private fun rent() {

        if (this.mediaDetailViewModel == null) {
            return
        }

        if (OTTVS.currentUser == null) {
            this.delegate?.requireSignUp()
            return
        }

        // An owned title is played from the rent button even when isPlayable is false; purchase
        // checks isPlayable, this method does not.
        if (this.mediaDetailViewModel?.isRentedOrPurchased == true) {
            this.delegate?.play(this.mediaDetailViewModel!!)
        } else {

            if (!OTTVS.canTransact) {
                this.delegate?.showCannotTransactError()
                return
            }

            this.delegate?.rent(this.mediaDetailViewModel!!)
        }
    }
    /**
     * Same checks as rent, except an owned title is played only when isPlayable is true; otherwise
     * the tap does nothing.
     */
    private fun purchase() {

        if (this.mediaDetailViewModel == null) {
            return
        }

        if (OTTVS.currentUser == null) {
            this.delegate?.requireSignUp()
            return
        }

        if (this.mediaDetailViewModel?.isRentedOrPurchased == true) {
            if (this.mediaDetailViewModel?.isPlayable == true) {
                this.delegate?.play(this.mediaDetailViewModel!!)
            }
        } else {

            if (!OTTVS.canTransact) {
                this.delegate?.showCannotTransactError()
                return
            }

            this.delegate?.purchase(this.mediaDetailViewModel!!)
        }
    }
    /**
     * Free titles play at once. A title with no planTier does nothing.
     */
    private fun subscribe() {

        if (this.mediaDetailViewModel == null) {
            return
        }

        if (OTTVS.currentUser == null) {
            this.delegate?.requireSignUp()
            return
        }

        if (this.mediaDetailViewModel?.isFree == true) {
            this.delegate?.play(this.mediaDetailViewModel!!)
        } else {

            val planTier = this.mediaDetailViewModel?.planTier ?: return

            // planTier and the user's subscriptions are bitmasks; infix and binds tighter than >,
            // so this tests for any shared bit. Example: planTier 0b0110 and subscriptions 0b0010
            // give 0b0010 > 0, so the title plays; with subscriptions 0b1000 the result is 0 and
            // the subscribe flow starts.
            if (planTier and OTTVS.currentSubscriptionsBitwise > 0) {
                this.delegate?.play(this.mediaDetailViewModel!!)
            } else {

                if (!OTTVS.canTransact) {
                    this.delegate?.showCannotTransactError()
                    return
                }

                this.delegate?.subscribe(this.mediaDetailViewModel!!)
            }
        }
    }

    /**
     * Needs a signed-in user id; the request is built with the current profile id as well as the
     * user id.
     */
    private fun addToWatchLater() {

        if (this.mediaDetailViewModel == null) {
            return
        }

        if (OTTVS.currentUserId == null) {
            this.delegate?.requireSignUp()
            return
        }

        // Sends the inverse of the current flag, and it requires isInWatchLater to be set. The
        // local flag is flipped only once the call has succeeded.
        SetWishCall(OTTVS.currentUserId!!, OTTVS.currentProfileId, this.mediaDetailViewModel!!.id, !this.mediaDetailViewModel!!.isInWatchLater!!).execute { result ->
            val handler = Handler(Looper.getMainLooper())

            // The call's callback may arrive off the UI thread, so the flag change and the redraw
            // are posted to the main looper.
            handler.post {
                if (result.isSuccess) this.mediaDetailViewModel?.let {
                    it.isInWatchLater = !it.isInWatchLater!!
                }
                // reload runs even when the call failed, which redraws the icon from the unchanged
                // flag.
                this.reload()
            }
        }
    }
    /**
     * Mirror of addToWatchLater for favorites: it sends the negated isInFavorites, which must be
     * non-null, and flips the local flag only after a successful call.
     */
    private fun addToFavourites() {

        if (this.mediaDetailViewModel == null) {
            return
        }

        if (OTTVS.currentUserId == null) {
            this.delegate?.requireSignUp()
            return
        }

        SetBestCall(OTTVS.currentUserId!!, OTTVS.currentProfileId, this.mediaDetailViewModel!!.id, !this.mediaDetailViewModel!!.isInFavorites!!).execute { result ->
            val handler = Handler(Looper.getMainLooper())

            handler.post {
                if (result.isSuccess) this.mediaDetailViewModel?.let {
                    it.isInFavorites = !it.isInFavorites!!
                }
                this.reload()
            }
        }
    }
    /**
     * Uses the same path scheme as the per-network share buttons, but hands it to the delegate's
     * general share action.
     */
    private fun shareMedia() {
        this.mediaDetailViewModel?.let { mediaDetailViewModel ->
            mediaDetailViewModel.uniqueName?.let { uniqueName ->
                val mediaTypeString = if(mediaDetailViewModel.type == MediaDetailType.VOLUME) "series" else "filmes"
                this.delegate?.shareOnAny("${mediaTypeString}/${uniqueName}")
            }
        }
    }
    /**
     * Opened from the rating bar's touch listener in reload. It shows a five-star bar in a dialog
     * and sends its progress as the rating once OK is pressed.
     */
    private fun rateMedia() {

        if (this.mediaDetailViewModel == null) {
            return
        }

        val rl = RelativeLayout(this.context)
        val ratingBar = RatingBar(this.context)
        ratingBar.numStars = 5
        val rlparam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // RelativeLayout.TRUE is how a verb-only rule such as CENTER_IN_PARENT is switched on.
        rlparam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        ratingBar.layoutParams = rlparam
        rl.addView(ratingBar)

        AlertDialog.Builder(this.context)
            .setTitle("Avalie esse filme")
            .setView(rl)
            .setPositiveButton("OK") {_, _ ->
                val userId = OTTVS.currentUserId
                // The model is read again when OK is pressed, so the rating goes to the media
                // bound at that moment, which may differ from the one bound when the dialog
                // opened.
                val mediaId = this.mediaDetailViewModel?.id

                if (userId != null && mediaId != null) {
                    // The result is only logged; neither the model nor the header's rating bar is
                    // updated afterwards.
                    SetRatingCall(userId, mediaId, ratingBar.progress.toDouble()).execute {
                        Log.i("com.fennobex.log", "Rated: ${ratingBar.progress}; ${it.response?.setRatingResult?.result}")
                    }
                }
            }.show()
    }

    /**
     * Redraws every section from the current model. Because the setter calls it, it must cope with
     * a null model, and it does so by letting every field fall back to null, 0 or hidden.
     */
    private fun reload() {
        this.reloadTraitsRecyclerView()
        this.reloadImages()
        //header info
        this.titleTxt?.text = this.mediaDetailViewModel?.title
        this.titleShimmerFrameLayout?.hideShimmer()
        this.descriptionTextView?.text = this.mediaDetailViewModel?.description

        //rating
        val rating = this.mediaDetailViewModel?.rating?.let {
            // The model's rating is halved for the star bar, so a rating of 7 shows 3.5 stars; a
            // missing rating shows 0.
            it.toFloat() / 2f
        } ?: 0f
        this.ratingBar?.rating = rating
        // Returning true consumes every touch, so the user cannot drag the stars. Lifting the
        // finger opens the rating dialog instead.
        this.ratingBar?.setOnTouchListener { v, ev ->
            when (ev?.action) {
                MotionEvent.ACTION_UP -> {
                    this.rateMedia()
                }
            }
            true
        }

        //censure
        val ageRestriction = this.mediaDetailViewModel?.ageRestriction

        // Only the values 0, 10, 12, 14, 16 and 18 pick a badge. Any other value, or null, leaves
        // the image view showing whatever it showed before.
        when(ageRestriction) {
            0 -> {
                this.censureImageView?.setImageResource(this.mediaDetailImages?.ageRatingImages?.noCensorImage ?: 0)
            }
            10 -> {
                this.censureImageView?.setImageResource(this.mediaDetailImages?.ageRatingImages?.age10 ?: 0)
            }
            12 -> {
                this.censureImageView?.setImageResource(this.mediaDetailImages?.ageRatingImages?.age12 ?: 0)
            }
            14 -> {
                this.censureImageView?.setImageResource(this.mediaDetailImages?.ageRatingImages?.age14 ?: 0)
            }
            16 -> {
                this.censureImageView?.setImageResource(this.mediaDetailImages?.ageRatingImages?.age16 ?: 0)
            }
            18 -> {
                this.censureImageView?.setImageResource(this.mediaDetailImages?.ageRatingImages?.age18 ?: 0)
            }
        }

        // The icon follows the flag, so after a successful toggle and the reload that follows, it
        // switches between the favorited and not-favorited resources. A null flag counts as not
        // set.
        val favoriteImageId = if (this.mediaDetailViewModel?.isInFavorites == true) this.mediaDetailImages?.favoriteImages?.favorited else this.mediaDetailImages?.favoriteImages?.notFavorited
        val watchLaterImageId = if (this.mediaDetailViewModel?.isInWatchLater == true) this.mediaDetailImages?.watchLaterImages?.watchLater else this.mediaDetailImages?.watchLaterImages?.notWatchLater
        this.addToFavoritesButton?.setImageResource(favoriteImageId ?: 0)
        this.addToWatchLaterButton?.setImageResource(watchLaterImageId ?: 0)

        //body info
        this.detailTextView?.text = this.mediaDetailViewModel?.moreInformation
        this.detailShimmerFrameLayout?.hideShimmer()

        // The download button is redrawn before the prices; the two methods write to separate
        // views.
        this.reloadDownloadButton()
        this.reloadPriceOptions()
    }

    /**
     * A null trait list hides the row. An empty non-null list still shows the row, with an adapter
     * that has no items.
     */
    private fun reloadTraitsRecyclerView() {

        this.mediaDetailViewModel?.traits ?: run {
            this.traitsRecyclerView?.visibility = View.GONE
            return
        }
        this.traitsRecyclerView?.visibility = View.VISIBLE

        // A new adapter and layout manager are made on every reload, so rebinding never reuses old
        // trait data.
        this.mediaDetailViewModel?.traits?.let { mediaTraitViewModels ->
            this.traitsRecyclerView?.adapter = MediaTraitRecyclerViewAdapter(mediaTraitViewModels)
            this.traitsRecyclerView?.layoutManager = LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false)
        }
    }

    /**
     * Called from reload and from the 2.5-second poll, so it must stay cheap and handle a null
     * model.
     */
    private fun reloadDownloadButton() {

        val planTier = this.mediaDetailViewModel?.planTier ?: 0

        // Hides everything for a paid title that no active subscription covers and that was not
        // rented or bought. The check uses == false, so a null isFree or null ownership flag does
        // not hide the views here; an unset planTier counts as 0 and never matches.
        if (this.mediaDetailViewModel?.isFree == false && planTier and OTTVS.currentSubscriptionsBitwise == 0) {
            if (this.mediaDetailViewModel?.isRentedOrPurchased == false) {
                this.downloadContainer?.visibility = View.GONE
                this.downloadButton?.visibility = View.GONE
                this.downloadProgressBar?.visibility = View.GONE
                return
            }
        }

        // When the guard above lets the title through, visibility follows isPlayable alone; the
        // text and progress below are still updated even when the views are hidden.
        if (this.mediaDetailViewModel?.isPlayable == true) {
            this.downloadContainer?.visibility = View.VISIBLE
            this.downloadButton?.visibility = View.VISIBLE
            this.downloadProgressBar?.visibility = View.VISIBLE
        } else {
            this.downloadContainer?.visibility = View.GONE
            this.downloadButton?.visibility = View.GONE
            this.downloadProgressBar?.visibility = View.GONE
        }

        if (this.mediaDetailViewModel == null) {
            return
        }

        // The finished-download lookup takes priority over the progress value, so a completed file
        // always shows the offline-play label with an empty bar.
        val download = EncriptaDownloader.default?.downloadForMediaId(this.mediaDetailViewModel!!.id)
        if (download != null) {
            this.downloadButton?.text = LocalizedString("textPlayOffline", this.context)
            this.downloadProgressBar?.progress = 0
        } else {
            val progress = EncriptaDownloader.default?.progressForMediaId(this.mediaDetailViewModel!!.id)

            if (progress == -1.0) {
                this.downloadButton?.text = LocalizedString("textDownloadContent", this.context)
                this.downloadProgressBar?.progress = 0
            } else {

                val inProgressDownload = EncriptaDownloader.default?.ongoingDownloadForMediaId(this.mediaDetailViewModel!!.id)
                // Elapsed time uses the ongoing download's start time, or the epoch if there is
                // none; the speed value derived from it is not shown anywhere.
                val downloadTime = (Date().time - (inProgressDownload?.startTimeMs ?: 0)).toDouble() / 1000 //seconds
                val downloadSpeedInKBPerSeconds = (inProgressDownload?.bytesDownloaded ?: 0) / 1024 / downloadTime
                // The progress is truncated, not rounded, so 42.7 fills the bar to 42; a null
                // progress shows 0.
                val progressInt = (progress ?: 0.0).toInt()

                this.downloadProgressBar?.progress = progressInt
                this.downloadButton?.text = LocalizedString("textCancelDownload", this.context)
            }
        }
    }

    /**
     * Sets the rent, purchase and subscribe buttons in three stages: ownership, plan coverage,
     * then discount text. Later stages can override visibility set by earlier ones.
     */
    private fun reloadPriceOptions() {

        this.tvodButtonsLinearLayout?.visibility = View.VISIBLE

        // Owned titles show only a watch-now button in the purchase slot, and only when playable;
        // rent and every discount view are hidden.
        if (this.mediaDetailViewModel?.isRentedOrPurchased == true) {
            this.rentButton?.visibility = View.GONE
            this.discountLinearLayout?.visibility = View.GONE
            this.rentalDiscountDescriptionTxt?.visibility = View.GONE
            this.purchaseDiscountDescriptionTxt?.visibility = View.GONE
            this.discountSubscribeBtn?.visibility = View.GONE
            if (this.mediaDetailViewModel?.isPlayable == true) {
                this.purchaseButton?.visibility = View.VISIBLE
                this.purchaseButton?.text = LocalizedString("textWatchNow", this.context)
            } else {
                this.purchaseButton?.visibility = View.GONE
            }
        } else {
            if (this.mediaDetailViewModel?.canRentOrPurchase == true) {
                val rentalPrice = this.mediaDetailViewModel!!.rentPrice
                if (rentalPrice != null) {
                    this.rentButton?.visibility = View.VISIBLE
                    this.rentalDiscountDescriptionTxt?.visibility = View.VISIBLE
                    // Prices are formatted as Brazilian real, so 9.9 becomes a string such as R$
                    // 9,90. When transactions are not allowed, a label without the price replaces
                    // it.
                    val format = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
                    val formattedNumber = format.format(rentalPrice)
                    if (OTTVS.canTransact) {
                        this.rentButton?.text = "Alugue por $formattedNumber"
                    } else {
                        this.rentButton?.text = "Disponível para aluguel"
                    }
                } else {
                    // A missing rent price hides the rent button and its discount text; a missing
                    // purchase price does the same for the purchase side.
                    this.rentButton?.visibility = View.GONE
                    this.rentalDiscountDescriptionTxt?.visibility = View.GONE
                }

                val purchasePrice = this.mediaDetailViewModel!!.purchasePrice
                if (purchasePrice != null) {
                    this.purchaseButton?.visibility = View.VISIBLE
                    val format = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
                    val formattedNumber = format.format(purchasePrice)
                    if (OTTVS.canTransact) {
                        this.purchaseButton?.text = "Compre por $formattedNumber"
                    } else {
                        this.purchaseButton?.text = "Disponível para compra"
                    }
                } else {
                    this.purchaseButton?.visibility = View.GONE
                    this.purchaseDiscountDescriptionTxt?.visibility = View.GONE
                }
            } else {
                this.rentButton?.visibility = View.GONE
                this.purchaseButton?.visibility = View.GONE
            }
        }

        // A covering subscription hides the whole rent/purchase row and turns the subscribe button
        // into watch-now, shown only when playable. A title with no plan shows subscribe only when
        // it is free.
        this.mediaDetailViewModel?.planTier?.let {
            if (this.mediaDetailViewModel?.isFree != true) {
                this.subscribeButton?.visibility = View.VISIBLE
                if (it and OTTVS.currentSubscriptionsBitwise > 0) {
                    this.tvodButtonsLinearLayout?.visibility = View.GONE
                    this.subscribeButton?.text = LocalizedString("textWatchNow", this.context)
                    if (this.mediaDetailViewModel?.isPlayable == true) {
                        this.subscribeButton?.visibility = View.VISIBLE
                    } else {
                        this.subscribeButton?.visibility = View.GONE
                    }
                } else {
                    this.subscribeButton?.text = "Assine agora"
                }
            } else {
                // A free title with a plan also gets watch-now on the subscribe button and no
                // discount panel.
                this.discountLinearLayout?.visibility = View.GONE
                this.subscribeButton?.visibility = View.VISIBLE
                this.subscribeButton?.text = LocalizedString("textWatchNow", this.context)
            }
        } ?: run {
            if (this.mediaDetailViewModel?.isFree == true) {
                this.discountLinearLayout?.visibility = View.GONE
                this.subscribeButton?.visibility = View.VISIBLE
                this.subscribeButton?.text = LocalizedString("textWatchNow", this.context)
            } else {
                this.subscribeButton?.visibility = View.GONE
            }
        }

        // Discount text is drawn only when the title is known to be unowned and known not to be
        // free; a null flag skips it.
        if (this.mediaDetailViewModel?.isRentedOrPurchased == false && this.mediaDetailViewModel?.isFree == false) {
            this.reloadDiscountOffering()
        }
    }

    /**
     * Shows the subscription discount panel unless rent and purchase are ruled out or transactions
     * are blocked. A null canRentOrPurchase does not hide the panel.
     */
    private fun reloadDiscountOffering() {

        if (this.mediaDetailViewModel?.canRentOrPurchase == false) {
            this.discountLinearLayout?.visibility = View.GONE
            return
        }

        if (!OTTVS.canTransact) {
            this.discountLinearLayout?.visibility = View.GONE
            return
        }

        this.discountLinearLayout?.visibility = View.VISIBLE

        this.discountSubscribeBtn?.text = "Assine agora"
        // This listener repeats the sign-in and transaction checks when tapped, since session
        // state may have changed after the panel was drawn. It asks for a subscription with no
        // model, so no particular title is named.
        this.discountSubscribeBtn?.setOnClickListener {
            if (this.mediaDetailViewModel == null) {
                return@setOnClickListener
            }

            if (OTTVS.currentUser == null) {
                this.delegate?.requireSignUp()
                return@setOnClickListener
            }

            if (!OTTVS.canTransact) {
                this.delegate?.showCannotTransactError()
                return@setOnClickListener
            }

            this.delegate?.subscribe(null)
        }

        // For a title in a plan, only a fixed subscriber-free line is shown, in the rental
        // description view; the per-plan rental and purchase discounts are used only for titles
        // without a plan.
        if (this.mediaDetailViewModel?.planTier != null) {
            this.rentalDiscountDescriptionTxt?.visibility = View.VISIBLE
            this.rentalDiscountDescriptionTxt?.text = "Assinante vê de graça!"

            this.purchaseDiscountDescriptionTxt?.visibility = View.GONE
            this.discountSubscribeBtn?.visibility = View.GONE
        } else {
            this.reloadRentalDiscount()
            this.reloadPurchaseDiscount()
        }
    }
    /**
     * Needs a non-empty rentalDiscounts list. If the user holds one of the discounted plans, the
     * rent button shows the discounted price and the description shows the regular rent price,
     * which must then be non-null. Otherwise the description shows the cheapest discount as an
     * offer.
     */
    private  fun reloadRentalDiscount() {

        val format = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

        if (this.mediaDetailViewModel?.rentalDiscounts == null || this.mediaDetailViewModel?.rentalDiscounts?.count() == 0) {
            this.rentalDiscountDescriptionTxt?.visibility = View.GONE
            return
        }

        val activeSubscriptions = OTTVS.currentActiveSubscriptions?.map { it.subPlanId }

        // Cheapest discount among the plans the user is subscribed to
        val sortedRentalDiscounts = this.mediaDetailViewModel?.rentalDiscounts?.sortedWith(compareBy { it.price })?.firstOrNull {
            activeSubscriptions?.contains(it.subPlanId) == true
        }

        if (sortedRentalDiscounts != null) {
            this.discountSubscribeBtn?.visibility = View.GONE
            val formattedParticularPrice = format.format(sortedRentalDiscounts.price)
            val formattedRetailPrice = format.format(this.mediaDetailViewModel!!.rentPrice!!)

            this.rentalDiscountDescriptionTxt?.visibility = View.VISIBLE
            this.rentalDiscountDescriptionTxt?.text = "Sem desconto $formattedRetailPrice"
            this.rentButton?.text = "Alugue por $formattedParticularPrice"
            return
        }

        // Reached only when no active plan matches; the cheapest discount of any plan is shown as
        // what a subscriber would pay. The subscribe button keeps the visibility set earlier.
        this.mediaDetailViewModel?.rentalDiscounts?.sortedWith(compareBy { it.price })?.firstOrNull()?.let {
            val formattedOtherPrice = format.format(it.price)
            this.rentalDiscountDescriptionTxt?.visibility = View.VISIBLE
            this.rentalDiscountDescriptionTxt?.text = "Assinante aluga por $formattedOtherPrice"
        }
    }
    /**
     * Same rules as reloadRentalDiscount, applied to purchaseDiscounts, the purchase price and the
     * purchase button.
     */
    private  fun reloadPurchaseDiscount() {

        val format = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

        if (this.mediaDetailViewModel?.purchaseDiscounts == null || this.mediaDetailViewModel?.purchaseDiscounts?.count() == 0) {
            this.purchaseDiscountDescriptionTxt?.visibility = View.GONE
            return
        }

        val activeSubscriptions = OTTVS.currentActiveSubscriptions?.map { it.subPlanId }

        // Cheapest discount among the plans the user is subscribed to
        val sortedRentalDiscounts = this.mediaDetailViewModel?.purchaseDiscounts?.sortedWith(compareBy { it.price })?.firstOrNull {
            activeSubscriptions?.contains(it.subPlanId) == true
        }

        if (sortedRentalDiscounts != null) {
            this.discountSubscribeBtn?.visibility = View.GONE
            val formattedParticularPrice = format.format(sortedRentalDiscounts.price)
            val formattedRetailPrice = format.format(this.mediaDetailViewModel!!.purchasePrice!!)

            this.purchaseDiscountDescriptionTxt?.visibility = View.VISIBLE
            this.purchaseDiscountDescriptionTxt?.text = "Sem desconto $formattedRetailPrice"
            this.purchaseButton?.text = "Compre por $formattedParticularPrice"
            return
        }

        this.mediaDetailViewModel?.purchaseDiscounts?.sortedWith(compareBy { it.price })?.firstOrNull()?.let {
            val formattedOtherPrice = format.format(it.price)
            this.purchaseDiscountDescriptionTxt?.visibility = View.VISIBLE
            this.purchaseDiscountDescriptionTxt?.text = "Assinante compra por $formattedOtherPrice"
        }
    }

    /**
     * The cover shimmer is stopped on both success and error, so a failed load leaves the
     * placeholder in view rather than an endless shimmer.
     */
    private fun reloadImages() {

        val mediaDetailViewModel = this.mediaDetailViewModel
        this.coverImageView?.let {
            // A null URL is passed to Picasso as is; how that is handled is up to Picasso and the
            // placeholder setting.
            Picasso.get().load(mediaDetailViewModel?.portraitImageURL).placeholder(this.verticalPlaceholderImageId).into(it, object : Callback {
                override fun onSuccess() {
                    this@MediaDetailHeaderRecyclerViewItemViewHolder.coverShimmerFrameLayout?.hideShimmer()
                }

                override fun onError(e: Exception?) {
                    Log.i("com.fennobex.log", "Exception raised: ${e?.localizedMessage}")
                    this@MediaDetailHeaderRecyclerViewItemViewHolder.coverShimmerFrameLayout?.hideShimmer()
                }

            })
        }
        this.backgroundImageView?.let {
            // The background always starts from the first landscape URL; later indexes are handled
            // only by the callback given to fetchBackgroundImage.
            if (this.mediaDetailViewModel?.landscapeImageURLs != null) {
                this.fetchBackgroundImage(this@MediaDetailHeaderRecyclerViewItemViewHolder, 0, this.mediaDetailViewModel!!)
            }
        }
    }

    /**
     * Loads the landscape image at imageIndex into the holder's background view. It blurs it first
     * when the view asks for blurring, and passes holder, index and model to ImageLoadCallback, so
     * later loads can run for the same model.
     */
    internal fun fetchBackgroundImage(holder: MediaDetailHeaderRecyclerViewItemViewHolder, imageIndex: Int,  mediaDetailViewModel: MediaDetailViewModel) {
        val mediaId = mediaDetailViewModel.id

        // Skip if the holder has been rebound to another media meanwhile
        if (holder.mediaDetailViewModel == null || mediaId != holder.mediaDetailViewModel!!.id) {
            return
        }

        // get(imageIndex) throws when the index is past the end of the list, so callers must pass
        // an index that exists.
        val imageUrlString = mediaDetailViewModel.landscapeImageURLs?.get(imageIndex)

        val requestCreator = Picasso.get().load(imageUrlString)
        (if (holder.backgroundImageView != null && holder.backgroundImageView!!.blurImage) {
            requestCreator.transform(BlurTransform(holder.context))
        } else{
            requestCreator
        }).placeholder(holder.horizontalPlaceholderImageId).into(holder.backgroundImageView, ImageLoadCallback(holder, imageIndex, mediaDetailViewModel))
    }
}
