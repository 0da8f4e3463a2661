/*
 * Supplies the app's layouts and view holders to a library media detail fragment. newInstance
 * stores the media's unique name or id and an include-disabled flag in the argument bundle.
 * onCreateView inflates the screen, assigns the inherited recyclerView and builds the inherited
 * adapter with null view models, this fragment and an anonymous provider. The adapter calls the
 * provider for header, season selector, child and related rows. Each method inflates its item
 * layout against the row's parent and wraps it in an app view holder bound to this fragment.
 */
package br.com.evvonex.android.modules.mediaDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.mediaListRecyclerViewItem.AppMediaListRecyclerViewItemViewHolder
import br.com.evvonex.android.modules.mediaDetail.childMediaRecyclerViewItemViewHolder.AppChildMediaRecyclerViewItemViewHolder
import br.com.evvonex.android.modules.mediaDetail.headerRecyclerViewItemView.AppMediaDetailHeaderRecyclerViewItemViewHolder
import br.com.evvonex.android.modules.mediaDetail.seasonSelectorRecyclerViewItemView.AppSeasonSelectorRecyclerViewItemViewHolder

import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.mediaDetail.MediaDetailAdapter
import com.fennobex.mediaDetail.MediaDetailFragment
import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.childRecyclerViewItemView.SeasonSelectorRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewDelegate
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewHolder

class AppMediaDetailFragment : MediaDetailFragment() {

    companion object {

        /**
         * Returns a new instance of this fragment with a given uniqueNameOrId and a flag
         * telling whether disabled media should be included.
         */
        fun newInstance(uniqueNameOrId: String, includeDisabled: Boolean): AppMediaDetailFragment {
            val fragment = AppMediaDetailFragment()
            val args = Bundle()
            // Both keys are always written, so a fragment built here always carries uniqueNameOrId
            // and includeDisabled in its arguments.
            args.putString("uniqueNameOrId", uniqueNameOrId)
            args.putBoolean("includeDisabled", includeDisabled)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val fragmentView = inflater.inflate(R.layout.fragment_media_detail, container, false)

        recyclerView = fragmentView.findViewById(R.id.mainRecyclerView)
        // Both view models are null when the adapter is built, so it is created before any media
        // data is present for the screen.
        mediaDetailAdapter = MediaDetailAdapter(
            mediaDetailViewModel = null,
            childrenMediaDetailViewModels = null,
            fragment = this,
            viewHolderProvider = object : MediaDetailAdapter.ViewHolderProvider {

                override fun headerViewHolder(
                    parent: ViewGroup,
                    delegate: MediaDetailHeaderRecyclerViewItemViewDelegate
                ): MediaDetailHeaderRecyclerViewItemViewHolder {
                    // The safe cast yields null when the layout root is not a ConstraintLayout,
                    // and the view!! below then throws a NullPointerException. So
                    // item_media_detail_header must keep a ConstraintLayout root.
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_media_detail_header,
                            parent,
                            false
                        ) as? ConstraintLayout
                    // this@AppMediaDetailFragment names the enclosing fragment. A bare this here
                    // would be the anonymous provider object, which does not have the fragment's
                    // type.
                    return AppMediaDetailHeaderRecyclerViewItemViewHolder(
                        view!!,
                        parent.context,
                        this@AppMediaDetailFragment
                    )
                }

                override fun seasonSelectorViewHolder(
                    parent: ViewGroup,
                    delegate: SeasonSelectorRecyclerViewItemViewDelegate
                ): SeasonSelectorRecyclerViewItemViewHolder {
                    // The same ConstraintLayout root rule holds for the season selector layout
                    // here and the child layout below.
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_media_detail_season_selector,
                            parent,
                            false
                        ) as? ConstraintLayout
                    return AppSeasonSelectorRecyclerViewItemViewHolder(
                        view!!,
                        parent.context,
                        this@AppMediaDetailFragment
                    )
                }

                override fun childViewHolder(
                    parent: ViewGroup,
                    delegate: ChildMediaRecyclerViewItemViewDelegate
                ): ChildMediaRecyclerViewItemViewHolder {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_media_detail_child,
                            parent,
                            false
                        ) as? ConstraintLayout
                    return AppChildMediaRecyclerViewItemViewHolder(
                        view!!,
                        parent.context,
                        this@AppMediaDetailFragment
                    )
                }

                override fun relatedViewHolder(
                    parent: ViewGroup,
                    delegate: MediaRecyclerViewItemDelegate,
                ): MediaListRecyclerViewItemViewHolder {
                    // Unlike the other three methods, this uses a hard cast. A
                    // non-ConstraintLayout root in item_media_list fails right here with a
                    // ClassCastException rather than a NullPointerException.
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_media_list,
                            parent,
                            false
                        ) as ConstraintLayout
                    // Related rows reuse the app's media list holder and item_media_list layout,
                    // the same pair the horizontal list uses for its media list rows.
                    return AppMediaListRecyclerViewItemViewHolder(
                        view,
                        parent.context,
                        this@AppMediaDetailFragment,
                    )
                }
            }
        )

        // Only the root view is returned; the recycler view and adapter stay reachable through the
        // inherited fields.
        return fragmentView
    }

}
