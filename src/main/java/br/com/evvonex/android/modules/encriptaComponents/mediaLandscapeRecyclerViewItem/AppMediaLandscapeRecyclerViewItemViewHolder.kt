/*
 * Binds a single landscape media row. setupView gives the base holder its image view, its plan
 * badge view and a horizontal placeholder, then runs the base setup.
 */
package br.com.evvonex.android.modules.encriptaComponents.mediaLandscapeRecyclerViewItem

import android.content.Context
import android.view.View

import br.com.evvonex.android.R

import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaLandscapeRecyclerViewItem.MediaLandscapeRecyclerViewItemViewHolder

class AppMediaLandscapeRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: MediaLandscapeRecyclerViewItemDelegate?
) : MediaLandscapeRecyclerViewItemViewHolder(itemView, context, delegate) {

    override fun setupView(view: View) {
        this.imageView = view.findViewById(R.id.imageView)
        this.planBadgeImageView = view.findViewById(R.id.planBadgeImageView)
        this.placeholderImageId = R.drawable.placeholder_horizontal
        // Kept last so imageView, planBadgeImageView and placeholderImageId are set before the
        // base implementation runs.
        super.setupView(view)
    }
}
