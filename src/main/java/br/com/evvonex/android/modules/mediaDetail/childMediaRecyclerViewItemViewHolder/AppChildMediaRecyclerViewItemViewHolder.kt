/*
 * Binds the child media row's title, description, thumbnail and download button from its layout
 * and picks the horizontal placeholder image, then lets the shared base holder finish setup with
 * those fields.
 */
package br.com.evvonex.android.modules.mediaDetail.childMediaRecyclerViewItemViewHolder

import android.content.Context
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.evvonex.android.R

import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewHolder

/** [ChildMediaRecyclerViewItemViewHolder] implementation. */
class AppChildMediaRecyclerViewItemViewHolder(
    constraintLayout: ConstraintLayout,
    context: Context,
    delegate: ChildMediaRecyclerViewItemViewDelegate?
) : ChildMediaRecyclerViewItemViewHolder(
    constraintLayout,
    context,
    delegate) {

    override fun setupView(view: ViewGroup) {
        titleTxt = view.findViewById(R.id.titleTxt)
        descriptionTextView = view.findViewById(R.id.descriptionTextView)
        thumbImageView = view.findViewById(R.id.thumbImageView)
        downloadButton = view.findViewById(R.id.downloadButton)

        placeholderImageId = R.drawable.placeholder_horizontal

        // Called last so the base class sees the views and placeholder assigned above when it
        // configures the row.
        super.setupView(view)
    }
}
