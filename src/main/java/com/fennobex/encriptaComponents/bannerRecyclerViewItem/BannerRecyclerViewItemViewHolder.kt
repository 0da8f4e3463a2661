/*
 * Shows one banner model in a row that is as wide as the screen. setupView runs from init. It
 * sizes the row from the screen width and the aspect ratio, and it installs a click handler.
 * Assigning bannerViewModel starts an image load, which hides the shimmer whether the load
 * succeeds or fails. Touches reach the delegate only when the current model has a targetId.
 */
package com.fennobex.encriptaComponents.bannerRecyclerViewItem

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemModels
import com.facebook.shimmer.ShimmerFrameLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

open class BannerRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: BannerRecyclerViewItemDelegate?, private val bannerAspectRatio: Double) : RecyclerView.ViewHolder(itemView) {
    open var imageView: AppCompatImageView? = null
    open var shimmerFrameLayout: ShimmerFrameLayout? = null
    /**
     * Every assignment reloads the image, even when the same model is assigned again. Subclasses
     * must therefore set imageView and placeholderImageId before they assign a model.
     */
    var bannerViewModel: BannerListRecyclerViewItemModels.BannerViewModel? = null
        set(value){
            field = value
            reload()
        }
    open var placeholderImageId: Int = 0

    init {
        this.setupView(itemView)
    }

    open fun setupView(view: View) {
        shimmerFrameLayout?.showShimmer(true)
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels.toDouble()
        // The height comes from the screen width divided by the ratio. For example, 1080 px at
        // ratio 2.0 gives a 540 px row. itemView must already have layoutParams, and the ratio is
        // expected to be positive.
        itemView.layoutParams.height = (screenWidth/bannerAspectRatio).toInt()
        itemView.layoutParams.width = screenWidth.toInt()

        // Only banners with a target react to touches
        itemView.setOnClickListener{
            // Only the presence of targetId matters. Its value is ignored, and the full model is
            // what is passed on.
            bannerViewModel?.targetId?.let{ _ ->
                delegate?.let{_delegate ->
                    _delegate.cellDidTouchOnBannerWithViewModel(this, bannerViewModel!!)
                }
            }
        }
    }

    fun reload(){
        // Picasso reports the result through the callback on both paths, so the shimmer stops
        // whether or not the image arrives.
        Picasso.get().load(bannerViewModel?.imageURL).placeholder(placeholderImageId).into(imageView, object: Callback{
            override fun onSuccess() {
                shimmerFrameLayout?.hideShimmer()
            }

            override fun onError(e: Exception?) {
                // Failures are only logged. The placeholder stays in place of the image.
                Log.i("com.fennobex.log", "Exception raised: ${e?.localizedMessage}")
                shimmerFrameLayout?.hideShimmer()
            }
        })
    }
}
