/*
 * Callback contract through which a banner view holder reports a touch, passing itself and the
 * banner model it shows.
 */
package com.fennobex.encriptaComponents.bannerRecyclerViewItem

import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemModels

public interface BannerRecyclerViewItemDelegate {
    public fun cellDidTouchOnBannerWithViewModel(cell: BannerRecyclerViewItemViewHolder, bannerViewModel: BannerListRecyclerViewItemModels.BannerViewModel)
}
