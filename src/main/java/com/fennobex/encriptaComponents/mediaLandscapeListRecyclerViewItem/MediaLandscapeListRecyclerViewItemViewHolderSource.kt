/*
 * Names where a list holder's items come from. The options are a section id, a related media id, a
 * search query with an optional type, or one of three user lists without parameters. Being sealed
 * lets a when over it be exhaustive.
 */
package com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem

/**
 * The source of a [MediaLandscapeListRecyclerViewItemViewHolder]'s current data.
 */
sealed class MediaLandscapeListRecyclerViewItemViewHolderSource {
    class Section(val id: Int): MediaLandscapeListRecyclerViewItemViewHolderSource()
    class RelatedTo(val mediaId: Int): MediaLandscapeListRecyclerViewItemViewHolderSource()
    class Search(val query: String): MediaLandscapeListRecyclerViewItemViewHolderSource()
    /**
     * type is a raw int and is not converted to an enum here.
     */
    class SearchWith(val query: String, val type: Int): MediaLandscapeListRecyclerViewItemViewHolderSource()
    /**
     * These classes have no state, and each instance is distinct, so match them with is rather
     * than ==.
     */
    class WatchLater: MediaLandscapeListRecyclerViewItemViewHolderSource()
    class Favorites: MediaLandscapeListRecyclerViewItemViewHolderSource()
    class MyVideos: MediaLandscapeListRecyclerViewItemViewHolderSource()
}
