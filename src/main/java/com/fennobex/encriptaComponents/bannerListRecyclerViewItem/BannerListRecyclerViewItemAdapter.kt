/*
 * RecyclerView adapter for a list of banners. Holder creation is delegated to a supplied
 * ViewHolderProvider, which also receives the optional enclosing list holder. Binding hands each
 * position's model to the holder.
 */
package com.fennobex.encriptaComponents.bannerListRecyclerViewItem

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.bannerRecyclerViewItem.BannerRecyclerViewItemViewHolder

class BannerListRecyclerViewItemAdapter(
    private val parentViewHolder: BannerListRecyclerViewItemViewHolder?,
    private val viewHolderProvider: ViewHolderProvider,
    var bannerViewModels: List<BannerListRecyclerViewItemModels.BannerViewModel> = listOf()
) : RecyclerView.Adapter<BannerRecyclerViewItemViewHolder>() {

    interface ViewHolderProvider {
        fun bannerItem(
            parent: ViewGroup,
            parentViewHolder: BannerListRecyclerViewItemViewHolder?
        ): BannerRecyclerViewItemViewHolder
    }

    /**
     * viewType is ignored, so every row is built the same way by the provider.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BannerRecyclerViewItemViewHolder {
        return viewHolderProvider.bannerItem(parent, parentViewHolder)
    }

    override fun getItemCount(): Int {
        return bannerViewModels.count()
    }

    override fun onBindViewHolder(holder: BannerRecyclerViewItemViewHolder, position: Int) {
        // Binding happens entirely through the holder's bannerViewModel setter. position comes
        // from RecyclerView and stays below getItemCount.
        holder.bannerViewModel = bannerViewModels[position]
    }
}
