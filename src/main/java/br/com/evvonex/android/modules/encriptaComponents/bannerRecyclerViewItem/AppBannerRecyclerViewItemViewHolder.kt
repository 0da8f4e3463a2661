/*
 * Adapts the shared banner view holder to this app's resources by wiring its image view and
 * horizontal placeholder before the base setup runs.
 */
package br.com.evvonex.android.modules.encriptaComponents.bannerRecyclerViewItem

import android.content.Context
import android.view.View

import br.com.evvonex.android.R

import com.fennobex.encriptaComponents.bannerRecyclerViewItem.BannerRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.bannerRecyclerViewItem.BannerRecyclerViewItemViewHolder

class AppBannerRecyclerViewItemViewHolder : BannerRecyclerViewItemViewHolder {

    constructor(itemView: View, context: Context, delegate: BannerRecyclerViewItemDelegate?, bannerAspectRatio: Double): super(itemView, context, delegate, bannerAspectRatio)

    override fun setupView(view: View) {
        imageView = view.findViewById(R.id.imageView)
        placeholderImageId = R.drawable.placeholder_horizontal
        // Called last, so the base setup already sees the image view and placeholder set above.
        super.setupView(view)
    }
}
