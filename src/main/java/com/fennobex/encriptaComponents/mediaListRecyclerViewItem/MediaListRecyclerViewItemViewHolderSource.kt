/*
 * The places a media list row can take its items from: a section, media related to an id, a search
 * with or without a type, and three fixed user lists.
 */
package com.fennobex.encriptaComponents.mediaListRecyclerViewItem

sealed class MediaListRecyclerViewItemViewHolderSource {
    class Section(val id: Int) : MediaListRecyclerViewItemViewHolderSource()
    class RelatedTo(val mediaId: Int) : MediaListRecyclerViewItemViewHolderSource()
    class Search(val query: String) :
        MediaListRecyclerViewItemViewHolderSource()
    class SearchWith(val query: String, val type: Int) :
        MediaListRecyclerViewItemViewHolderSource()
    class WatchLater : MediaListRecyclerViewItemViewHolderSource()
    class Favorites : MediaListRecyclerViewItemViewHolderSource()
    class MyVideos : MediaListRecyclerViewItemViewHolderSource()
}
