/*
 * Fills in the inherited image view, plan badge image view and placeholder drawable from the app's
 * own item layout and resources for a media row.
 */
package br.com.evvonex.android.modules.encriptaComponents.mediaRecyclerViewItem

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import br.com.evvonex.android.R

import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder

class AppMediaRecyclerViewItemViewHolder(
    itemView: View,
    context: Context,
    delegate: MediaRecyclerViewItemDelegate?
): MediaRecyclerViewItemViewHolder(
    itemView,
    context,
    delegate
) {

    override fun setupView(view: View) {
        this.imageView = view.findViewById<AppCompatImageView>(R.id.imageView)
        this.planBadgeImageView = view.findViewById<AppCompatImageView>(R.id.planBadgeImageView)
        this.placeholderImageId = R.drawable.placeholder_horizontal
        // The fields are set before super.setupView runs, so they already hold these values when
        // the base setup is called.
        super.setupView(view)
    }
}
