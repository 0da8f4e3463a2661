/*
 * Gives the season selector holder its tab layout from the row's layout, then defers to the base
 * setup.
 */
package br.com.evvonex.android.modules.mediaDetail.seasonSelectorRecyclerViewItemView

import android.content.Context
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.evvonex.android.R

import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewHolder

/** [SeasonSelectorRecyclerViewItemViewHolder] implementation. */
class AppSeasonSelectorRecyclerViewItemViewHolder(
    constraintLayout: ConstraintLayout,
    context: Context,
    delegate: SeasonSelectorRecyclerViewItemViewDelegate?
) : SeasonSelectorRecyclerViewItemViewHolder(
    constraintLayout,
    context,
    delegate) {

    override fun setupView(view: ViewGroup) {
        tabLayout = view.findViewById(R.id.tabLayout)

        // Runs after tabLayout is set so the base setup works with the bound view, not an unset
        // field.
        super.setupView(view)
    }
}
