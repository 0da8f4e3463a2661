/*
 * Plugs the app's own layouts and view holder subclasses into a library horizontal list fragment.
 * newInstance stores an optional section location id in the argument bundle before the fragment is
 * shown. onCreateView inflates the screen layout, assigns the inherited recyclerView and builds
 * the inherited adapter with an empty list, this fragment and an anonymous provider. The adapter
 * then calls the provider for each row kind. Every provider method inflates one item layout
 * against the row's parent and wraps it in the matching app view holder, handing over the parent's
 * context and the fragment it was given.
 */
package br.com.evvonex.android.modules.horizontalList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.bannerListRecyclerViewItem.AppBannerListRecyclerViewItemViewHolder
import br.com.evvonex.android.modules.encriptaComponents.channelLandscapeListRecyclerViewItem.AppChannelLandscapeListRecyclerViewItemViewHolder
import br.com.evvonex.android.modules.encriptaComponents.channelListRecyclerViewItem.AppChannelListRecyclerViewItemViewHolder
import br.com.evvonex.android.modules.encriptaComponents.liveEventListRecyclerViewItem.AppLiveEventListRecyclerViewItemViewHolder
import br.com.evvonex.android.modules.encriptaComponents.mediaLandscapeListRecyclerViewItem.AppMediaLandscapeListRecyclerViewItemViewHolder
import br.com.evvonex.android.modules.encriptaComponents.mediaListRecyclerViewItem.AppMediaListRecyclerViewItemViewHolder

import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.horizontalList.HorizontalListFragment
import com.fennobex.horizontalList.HorizontalListRecyclerViewAdapter

class AppHorizontalListFragment: HorizontalListFragment() {

    companion object {

        /**
         * Returns a new instance of this fragment for an optional section location id.
         */
        fun newInstance(sectionLocationId: Int? = null): AppHorizontalListFragment {
            val fragment = AppHorizontalListFragment()
            val args = Bundle()

            // The key is written only for a non-null id. So newInstance() yields an empty bundle
            // with no sectionLocationId entry at all, while newInstance(12) yields a bundle
            // holding sectionLocationId = 12. Code reading it has to tell absence apart from a
            // stored value.
            if (sectionLocationId != null) {
                args.putInt("sectionLocationId", sectionLocationId)
            }

            // The bundle is attached even when empty, so a fragment built here never has null
            // arguments.
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.horizontal_list_fragment, container, false)

        // Both recyclerView and horizontalListAdapter are fields inherited from
        // HorizontalListFragment, and they are assigned here on every view creation against the
        // freshly inflated layout.
        recyclerView = view.findViewById(R.id.mainRecyclerView)
        // The adapter starts with an empty list, so no rows exist until a list is supplied. The
        // provider object below decides which app layout and holder class each row kind gets.
        horizontalListAdapter = HorizontalListRecyclerViewAdapter(
            emptyList(),
            this,
            object : HorizontalListRecyclerViewAdapter.ViewHolderProvider {
                override fun mediaListRecyclerView(
                    parent: ViewGroup,
                    fragment: HorizontalListFragment?
                ): MediaListRecyclerViewItemViewHolder {
                    // attachToRoot is false, so the parent only supplies layout parameters.
                    // Attaching here would make inflate return the parent instead of the item view
                    // and would give the view a parent before the RecyclerView adds it.
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_media_list,
                            parent,
                            false
                        )
                    // parent.context is the RecyclerView's context, and fragment is whatever the
                    // adapter passed in, which may be null.
                    return AppMediaListRecyclerViewItemViewHolder(
                        view,
                        parent.context,
                        fragment
                    )
                }

                override fun mediaLandscapeListRecyclerView(
                    parent: ViewGroup,
                    fragment: HorizontalListFragment?
                ): MediaLandscapeListRecyclerViewItemViewHolder {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_media_landscape_list,
                            parent,
                            false
                        )
                    return AppMediaLandscapeListRecyclerViewItemViewHolder(
                        view,
                        parent.context,
                        fragment
                    )
                }

                override fun bannerListRecyclerView(
                    parent: ViewGroup,
                    fragment: HorizontalListFragment?
                ): BannerListRecyclerViewItemViewHolder {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_banner_list,
                            parent,
                            false
                        )
                    return AppBannerListRecyclerViewItemViewHolder(
                        view,
                        parent.context,
                        fragment
                    )
                }

                override fun channelListRecyclerView(
                    parent: ViewGroup,
                    fragment: HorizontalListFragment?
                ): ChannelListRecyclerViewItemViewHolder {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_channel_list,
                            parent,
                            false
                        )
                    return AppChannelListRecyclerViewItemViewHolder(
                        view,
                        parent.context,
                        fragment
                    )
                }

                override fun channelLandscapeListRecyclerView(
                    parent: ViewGroup,
                    fragment: HorizontalListFragment?
                ): ChannelLandscapeListRecyclerViewItemViewHolder {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_channel_landscape_list,
                            parent,
                            false
                        )
                    return AppChannelLandscapeListRecyclerViewItemViewHolder(
                        view,
                        parent.context,
                        fragment,
                    )
                }

                override fun liveEventListRecyclerView(
                    parent: ViewGroup,
                    fragment: HorizontalListFragment?
                ): LiveEventListRecyclerViewItemViewHolder {
                    // This row kind inflates item_media_landscape_list, the same layout as the
                    // media landscape rows, so edits to that layout change both kinds of rows.
                    val view = LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.item_media_landscape_list,
                            parent,
                            false
                        )
                    return AppLiveEventListRecyclerViewItemViewHolder(
                        view,
                        parent.context,
                        fragment
                    )
                }

            }
        )
        // Only the root view is returned; the recycler view and adapter live on in the inherited
        // fields.
        return view
    }

}
