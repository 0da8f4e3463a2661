/*
 * Builds a horizontal banner row from the app's layouts. setupView fills the base class's recycler
 * view, spinner and adapter, and then defers to the base setup. The adapter asks a provider for
 * each banner cell, which is inflated from the single-banner layout and sized by the theme's
 * banner aspect ratio.
 */
package br.com.evvonex.android.modules.encriptaComponents.bannerListRecyclerViewItem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.bannerRecyclerViewItem.AppBannerRecyclerViewItemViewHolder

import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemAdapter
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.bannerRecyclerViewItem.BannerRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.bannerRecyclerViewItem.BannerRecyclerViewItemViewHolder
import com.fennobex.encriptaThemeManager.ThemeManager

class AppBannerListRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: BannerRecyclerViewItemDelegate?
) : BannerListRecyclerViewItemViewHolder(itemView, context, delegate) {

    /**
     * Every view field and the adapter are set before super.setupView runs.
     */
    override fun setupView(view: View) {
        this.recyclerView = view.findViewById(R.id.recyclerView)
        this.loadingPb = view.findViewById(R.id.loadingPb)
        // The provider is called once per new banner cell, and each cell is given the parent row's
        // delegate. A taped banner therefore reaches the row's listener, and a null parent view
        // holder leaves the cell with no delegate.
        this.bannerListAdapter = BannerListRecyclerViewItemAdapter(this, object : BannerListRecyclerViewItemAdapter.ViewHolderProvider {
            override fun bannerItem(parent: ViewGroup, parentViewHolder: BannerListRecyclerViewItemViewHolder?): BannerRecyclerViewItemViewHolder {
                // The cell is inflated into the parent without attaching, so that the RecyclerView
                // adds it itself.
                return AppBannerRecyclerViewItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_single_banner, parent, false),
                    parent.context, parentViewHolder?.delegate,
                    ThemeManager.size(ThemeManager.Size.SizeValue.BANNER_ASPECT_RATIO, false)
                )
            }
        })
        super.setupView(view)
    }
}
