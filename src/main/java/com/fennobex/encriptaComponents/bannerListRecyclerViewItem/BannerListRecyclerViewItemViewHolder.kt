/*
 * Shows a horizontal, page-snapping row of banners for one banner location inside a recycler list.
 * Setting bannerLocationId empties the adapter and asks the view model to fetch that location's
 * banners, passing whether the device is a TV. The holder observes the view model's banner list
 * and aspect ratio on its own lifecycle. A new list goes into the adapter and hides the progress
 * bar, and a new ratio resizes the row's height against the screen width. The list, progress bar
 * and adapter are open properties, so subclasses supply them.
 */
package com.fennobex.encriptaComponents.bannerListRecyclerViewItem

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.fennobex.encriptaComponents.bannerRecyclerViewItem.BannerRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaThemeManager.ThemeManager

open class BannerListRecyclerViewItemViewHolder(itemView: View, val context: Context, val delegate: BannerRecyclerViewItemDelegate?, val autoRotate: Boolean = false): LifecycleRecyclerViewViewHolder(itemView) {

    open var recyclerView: RecyclerView? = null
    open var loadingPb: ProgressBar? = null
    open var bannerListAdapter: BannerListRecyclerViewItemAdapter? = null

    /**
     * Each assignment, null included, first empties the adapter, so a reused holder never shows
     * the previous location's banners while the new fetch runs; a null only clears.
     */
    var bannerLocationId: Int? = null
        set(value) {
            field = value

            bannerListAdapter?.bannerViewModels = emptyList()
            bannerListAdapter?.notifyDataSetChanged()

            if (field != null)
                viewModel.fetchBanners(field!!, isLeanback())
        }

    /**
     * There is one view model per holder; it keeps the random identifier of the latest fetch and
     * exposes its results as LiveData.
     */
    val viewModel = BannerListRecyclerViewItemViewModel()

    init {
        setupView(itemView)
        updateHeight()
        setupObservers()

        // PagerSnapHelper makes a fling settle on exactly one banner, giving the row its
        // page-by-page movement.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
    }


    private fun setupObservers() {
        //Observers
        viewModel.bannerViewModels.observe(this, Observer {
            // The view model resets the list to null at the start of every fetch; that null is
            // skipped, so the current adapter contents and progress bar stay until real data
            // arrives.
            if (it != null) {
                bannerListAdapter?.bannerViewModels = it

                reload()
            }
        })

        viewModel.bannerAspectRatio.observe(this, Observer { updateHeight(it) })
    }

    private fun showNext(uniqueInstanceIdentifier: Int) {
        if (!autoRotate)
            return

        if (viewModel.uniqueInstanceIdentifier == uniqueInstanceIdentifier) {
            try {
                val length: Int = recyclerView!!.adapter!!.itemCount
                val mLayoutManager: LinearLayoutManager = recyclerView!!.layoutManager as LinearLayoutManager
                val firstVisibleItemPos: Int = mLayoutManager.findFirstVisibleItemPosition()

                if (recyclerView?.isAttachedToWindow == true) {
                    if (firstVisibleItemPos >= length - 1) {
                        recyclerView?.smoothScrollToPosition(0)
                    } else {
                        recyclerView?.smoothScrollToPosition(firstVisibleItemPos + 1)
                    }
                }

                Handler(Looper.getMainLooper()).postDelayed({
                    showNext(uniqueInstanceIdentifier)
                }, 5000)
            } catch (exception: Exception) {
                Log.i("com.fennobex.log", "Exception: " + exception)
            }
        }
    }

    open fun setupView(view: View) {
        // The layout is horizontal and has no item animator, so the notifyDataSetChanged calls in
        // reload swap banners in without change animations.
        recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)

            //Disabling animations
            recyclerView.itemAnimator = null

            recyclerView.adapter = bannerListAdapter
        }
    }

    private fun reload() {
        bannerListAdapter?.notifyDataSetChanged()
        loadingPb?.visibility = View.GONE
    }

    /**
     * With no argument, the theme's banner aspect ratio is used. Width comes from the whole
     * display, not the view. Example: a 1080 px wide screen with ratio 2.0 gives a height of 540
     * px; toInt truncates any fraction.
     */
    private fun updateHeight(aspectRatio: Double? = null) {
        val bannerAspectRatio = aspectRatio ?: ThemeManager.size(ThemeManager.Size.SizeValue.BANNER_ASPECT_RATIO, false)

        val width = Resources.getSystem().displayMetrics.widthPixels
        val height = (width / bannerAspectRatio).toInt()

        recyclerView?.layoutParams?.let {
            it.height = height
        }
    }

    /**
     * True on television or leanback devices; the view model then takes each banner's imageURL
     * instead of imageURLP.
     */
    private fun isLeanback(): Boolean {
        itemView.context?.run {
            return this.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) || this.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        }

        return false
    }
}
