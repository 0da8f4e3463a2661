/*
 * Builds one horizontal row per section model and picks the row's view holder from the section's
 * type and style. getItemViewType packs the type/style pair into an integer view type, and
 * onCreateViewHolder unpacks it to ask the ViewHolderProvider for the matching holder.
 * onBindViewHolder then only hands that holder its section id. Every created holder is kept so its
 * lifecycle can be driven: marked created, then attached and detached as it scrolls, and finally
 * destroyed in bulk through markLifecycleDestroyed.
 */
package com.fennobex.horizontalList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fennobex.encriptaComponents.bannerListRecyclerViewItem.BannerListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import com.fennobex.encriptaComponents.channelLandscapeListRecyclerViewItem.ChannelLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.channelListRecyclerViewItem.ChannelListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.liveEventListRecyclerViewItem.LiveEventListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolderSource
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolderSource

/**
 * sectionViewModels is a var, so it can be replaced; item count, view types and bound ids are all
 * read from it by position.
 */
class HorizontalListRecyclerViewAdapter(
        var sectionViewModels: List<HorizontalListModels.SectionViewModel>,
        val fragment: HorizontalListFragment?,
        val viewHolderProvider: ViewHolderProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Raw values are single bit flags (1, 2, 4 … 32), but from() matches only an exact value, so a
     * combined value such as 3 yields null.
     */
    enum class SectionType(val rawValue: Int) {
        LIBRARY(1 shl 0),
        GENRE(1 shl 1),
        BANNER(1 shl 2),
        LIVE(1 shl 3),
        CHANNEL(1 shl 4),
        PROGRAMMING_GUIDE(1 shl 5);

        companion object {
            fun from(value: Int): SectionType? = values().firstOrNull { it.rawValue == value }
        }
    }

    /**
     * The declaration order of these constants, not their raw values, decides the view type
     * numbers.
     */
    enum class SectionStyle(val rawValue: Int) {
        PORTRAIT(1),
        DARK(2),
        LANDSCAPE(3),
        BANNER(4);

        companion object {
            fun from(value: Int): SectionStyle? = values().firstOrNull { it.rawValue == value }
        }
    }

    /**
     * Each factory gets the parent for inflation and the possibly null fragment, and returns a
     * concrete holder type that onBindViewHolder later recognises with an is-check.
     */
    interface ViewHolderProvider {

        fun mediaListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?): MediaListRecyclerViewItemViewHolder
        fun mediaLandscapeListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?): MediaLandscapeListRecyclerViewItemViewHolder
        fun bannerListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?): BannerListRecyclerViewItemViewHolder
        fun channelListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?): ChannelListRecyclerViewItemViewHolder
        fun channelLandscapeListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?): ChannelLandscapeListRecyclerViewItemViewHolder
        fun liveEventListRecyclerView(parent: ViewGroup, fragment: HorizontalListFragment?): LiveEventListRecyclerViewItemViewHolder
    }

    /**
     * Holds every holder this adapter has created. Nothing is removed, so holders that
     * RecyclerView recycles or discards stay listed until markLifecycleDestroyed.
     */
    private val viewHolders = mutableListOf<RecyclerView.ViewHolder>()

    private fun getAllViewTypes(): List<Int> = mutableListOf<Int>()
            .apply {
                // Adds the current size once per type/style pair, giving 0 through 23 for 6 types
                // × 4 styles.
                SectionType.values().forEach { type ->
                    SectionStyle.values().forEach { _ ->
                        add(size)
                    }
                }
            }

    /**
     * viewType is expected in 0..23; anything else decodes to null type and style and falls to the
     * else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val sectionType = sectionTypeForViewType(viewType)
        val sectionStyle = sectionStyleForViewType(viewType)

        val itemViewHolder = when (sectionType) {
            // LIBRARY and GENRE support only PORTRAIT and LANDSCAPE; DARK or BANNER styles produce
            // null and end in the Throwable below.
            SectionType.LIBRARY -> when (sectionStyle) {
                SectionStyle.PORTRAIT -> viewHolderProvider.mediaListRecyclerView(parent, fragment)
                SectionStyle.LANDSCAPE -> viewHolderProvider.mediaLandscapeListRecyclerView(parent, fragment)
                else -> null
            }

            SectionType.GENRE -> when (sectionStyle) {
                SectionStyle.PORTRAIT -> viewHolderProvider.mediaListRecyclerView(parent, fragment)
                SectionStyle.LANDSCAPE -> viewHolderProvider.mediaLandscapeListRecyclerView(parent, fragment)
                else -> null
            }

            // BANNER and LIVE ignore the style, so all four of their view types share one holder
            // kind.
            SectionType.BANNER -> viewHolderProvider.bannerListRecyclerView(parent, fragment)

            // CHANNEL with DARK or BANNER style also produces null and throws.
            SectionType.CHANNEL -> when (sectionStyle) {
                SectionStyle.PORTRAIT -> viewHolderProvider.channelListRecyclerView(parent, fragment)
                SectionStyle.LANDSCAPE -> viewHolderProvider.channelLandscapeListRecyclerView(parent, fragment)
                else -> null
            }

            SectionType.LIVE -> viewHolderProvider.liveEventListRecyclerView(parent, fragment)

            else -> viewHolderProvider.mediaListRecyclerView(parent, fragment)
        } ?: throw Throwable("Invalid state")

        // Recorded before returning so markLifecycleDestroyed can reach it later.
        viewHolders.add(itemViewHolder)

        (itemViewHolder as? LifecycleRecyclerViewViewHolder)?.markCreated()

        return itemViewHolder
    }

    override fun getItemCount(): Int = sectionViewModels.size

    /**
     * Only the section id is forwarded, and the holder's own type picks which property receives
     * it. A holder matching none of these types is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sectionViewModel = this.sectionViewModels[position]
        when (holder) {
            is MediaListRecyclerViewItemViewHolder -> holder.source = MediaListRecyclerViewItemViewHolderSource.Section(sectionViewModel.id)
            is MediaLandscapeListRecyclerViewItemViewHolder -> holder.source = MediaLandscapeListRecyclerViewItemViewHolderSource.Section(sectionViewModel.id)
            is BannerListRecyclerViewItemViewHolder -> holder.bannerLocationId = sectionViewModel.id
            is ChannelListRecyclerViewItemViewHolder -> holder.sectionId = sectionViewModel.id
            is ChannelLandscapeListRecyclerViewItemViewHolder -> holder.sectionId = sectionViewModel.id
            is LiveEventListRecyclerViewItemViewHolder -> holder.sectionId = sectionViewModel.id
        }
    }

    /**
     * markAttach and markDetach can alternate many times per holder as rows scroll in and out of
     * view.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        (holder as? LifecycleRecyclerViewViewHolder)?.markAttach()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)

        (holder as? LifecycleRecyclerViewViewHolder)?.markDetach()
    }

    /**
     * Each !! throws if the model's type or style is null or its value matches no enum constant.
     * Example: type CHANNEL (ordinal 4) with style LANDSCAPE (ordinal 2) gives 4 × 4 + 2 = 18.
     */
    override fun getItemViewType(position: Int): Int {
        val sectionType = SectionType.from(sectionViewModels[position].type!!.value)!!
        val sectionStyle = SectionStyle.from(sectionViewModels[position].style!!.value)!!
        return viewTypeForSectionTypeAndSectionStyle(sectionType, sectionStyle)
    }

    /**
     * Goes through all holders ever created, including any no longer on screen.
     */
    fun markLifecycleDestroyed() {
        viewHolders
                .forEach {
                    (it as? LifecycleRecyclerViewViewHolder)?.markDestroyed()
                }
    }

    // A view type is the index of the type/style pair among all combinations
    private fun viewTypeForSectionTypeAndSectionStyle(sectionType: SectionType, sectionStyle: SectionStyle): Int = mutableListOf<Pair<SectionType, SectionStyle>>()
            .run {
                // The nested loops order pairs type-major, so a pair's index equals typeOrdinal ×
                // 4 + styleOrdinal, and the decoders below walk the same order.
                SectionType.values().forEach { sectionType ->
                    SectionStyle.values().forEach { sectionStyle ->
                        add(sectionType to sectionStyle)
                    }
                }
                // indexOf compares pairs by equality, and every pair of enum constants is in the
                // list, so this never returns -1.
                indexOf(sectionType to sectionStyle)
            }

    /**
     * Counts through the same type-major order until the count reaches viewType. For 18, the count
     * reaches 18 at CHANNEL's third style, so CHANNEL is returned.
     */
    private fun sectionTypeForViewType(viewType: Int): SectionType? {
        var count = 0

        SectionType.values().forEach { sectionType ->
            SectionStyle.values().forEach { sectionStyle ->
                if (count == viewType) {
                    return sectionType
                }

                count += 1
            }

        }

        // Reached for a negative viewType or one of 24 or more.
        return null
    }

    /**
     * Mirrors sectionTypeForViewType but returns the style. For 18 this is LANDSCAPE, which is 18
     * mod 4 = 2 by ordinal.
     */
    private fun sectionStyleForViewType(viewType: Int): SectionStyle? {
        var count = 0

        SectionType.values().forEach { sectionType ->
            SectionStyle.values().forEach { sectionStyle ->
                if (count == viewType) {
                    return sectionStyle
                }

                count += 1
            }

        }

        return null
    }

    /**
     * Looks up a layout resource id by name in the app's package, then inflates it with
     * attachToRoot false so the parent is used only for layout params. The cast throws if the
     * layout's root is not a ConstraintLayout.
     */
    private fun getItemView(parent: ViewGroup, name: String): ConstraintLayout =
            parent.resources.getIdentifier(
                    name,
                    "layout",
                    parent.context.packageName
            ).let { layoutId ->
                LayoutInflater
                        .from(parent.context)
                        .inflate(layoutId, parent, false) as ConstraintLayout
            }
}
