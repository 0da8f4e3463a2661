/*
 * Fetches media records from a remote service and turns each raw find-media response into a list,
 * a single media or an id. Most reactive methods send a query-built call through the injected
 * IService and map the response inside the Observable. In that mapping, a missing result becomes
 * an error whose message comes from the server or falls back to "Invalid state". The deprecated
 * callback methods subscribe to their reactive twins and forward either the value or the error.
 * Only the section fetch has a side effect: it writes each successful page into
 * MediaSectionDataStore.default before emitting it.
 */
package com.fennobex.encriptaWorkers.media

import com.fennobex.ottvs.call.findMedia.FindMediaCall
import com.fennobex.ottvs.call.findMediaBest.FindMediaBestCall
import com.fennobex.ottvs.call.findMediaWish.FindMediaWishCall
import com.fennobex.ottvs.call.getPlayerPlaylist.GetPlayerPlaylistCall
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable

/**
 * The service defaults to a new RemoteService. Passing another IService changes the transport for
 * every method that calls this.service.execute. fetchMediaPreview and fetchChildMediasDetail
 * execute their calls directly, so they ignore it.
 */
class MediaRemoteWorker(
    private val service: IService = RemoteService()
) {

    /**
     * On success the handler gets (list, totalPages, null), and totalPages may itself be null. On
     * failure it gets (null, null, Error). That Error carries only the original localized message,
     * so the original exception type and cause are lost.
     */
    @Deprecated("Use reactive version instead")
    fun fetchMediasOfSection(
        sectionId: Int,
        pageNumber: Int = 0,
        perPage: Int = 50,
        completionHandler: ((List<Media>?, Int?, Throwable?) -> Unit)?
    ) {
        fetchMediasOfSection(sectionId, pageNumber, perPage).subscribe({
            completionHandler?.invoke(it.first, it.second, null);
        }, {
            completionHandler?.invoke(null, null, Error(it.localizedMessage))
        })
    }

    /**
     * Emits the page's media list paired with the server's total page count. The count is nullable
     * because the response may omit it.
     */
    fun fetchMediasOfSection(
        sectionId: Int,
        pageNumber: Int = 0,
        perPage: Int = 50
    ): Observable<Pair<List<Media>, Int?>> {
        return this.service.execute(
            FindMediaCall(
                mediaOfSectionQuery(sectionId, pageNumber, perPage)
            )
        ).map {
            // Only a null movies list counts as a failure here. An empty list is a valid page and
            // is emitted and stored like any other.
            val result: List<Media>? = it.findMediaResult?.movies
            if (result != null) {
                // The page is stored before it is emitted, keyed by section, page number and page
                // size, so only successful responses are cached. For example, section 7, page 0,
                // perPage 50 stores under those three values, together with the same pair that
                // subscribers receive.
                MediaSectionDataStore.default.storeResponse(
                    Pair(result, it.findMediaResult?.totalPages),
                    sectionId,
                    pageNumber,
                    perPage
                )
                Pair(result, it.findMediaResult?.totalPages)
            } else {
                // Throwing inside map turns the failure into an onError of the returned Observable
                // rather than a crash at the call site.
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Same wrapping as the deprecated section fetch: the original throwable is replaced by an
     * Error holding only its message.
     */
    @Deprecated("Use reactive version instead")
    fun fetchMediaDetail(
        mediaId: Int?,
        uniqueName: String?,
        includeDisabled: Boolean,
        userId: Int?,
        profileId: String?,
        deviceId: String?,
        completionHandler: ((Media?, Throwable?) -> Unit)?
    ) {
        fetchMediaDetail(mediaId, uniqueName, includeDisabled, userId, profileId, deviceId).subscribe({
            completionHandler?.invoke(it, null);
        }, {
            completionHandler?.invoke(null, Error(it.localizedMessage))
        })
    }

    /**
     * Emits only the first media of the response. Any further matches are dropped.
     */
    fun fetchMediaDetail(
        mediaId: Int?,
        uniqueName: String?,
        includeDisabled: Boolean,
        userId: Int?,
        profileId: String?,
        deviceId: String?
    ): Observable<Media> {
        return this.service.execute(
            FindMediaCall(
                mediaDetailQuery(mediaId, uniqueName, includeDisabled, userId, profileId, deviceId)
            )
        ).map {
            val result: List<Media>? = it.findMediaResult?.movies
            if (result != null) {
                // An empty list fails with the same message as a null list, so a subscriber cannot
                // tell "no match" from "no result". For example, movies = [] with no server
                // message yields a Throwable("Invalid state").
                result.firstOrNull() ?: throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            } else {
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Uses the same first-item mapping as fetchMediaDetail and takes no profile or device id. Only
     * the query it builds differs.
     */
    fun fetchCacheableMediaDetail(
        mediaId: Int?,
        uniqueName: String?,
        includeDisabled: Boolean,
        userId: Int?
    ): Observable<Media> {
        return this.service.execute(
            FindMediaCall(
                cacheableMediaDetailQuery(mediaId, uniqueName, includeDisabled, userId)
            )
        ).map {
            val result: List<Media>? = it.findMediaResult?.movies
            if (result != null) {
                result.firstOrNull() ?: throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            } else {
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Same mapping as fetchMediaDetail and takes the same arguments. The query builder is the only
     * difference.
     */
    fun fetchNonCacheableMediaDetail(
        mediaId: Int?,
        uniqueName: String?,
        includeDisabled: Boolean,
        userId: Int?,
        profileId: String?,
        deviceId: String?
    ): Observable<Media> {
        return this.service.execute(
            FindMediaCall(
                nonCacheableMediaDetailQuery(mediaId, uniqueName, includeDisabled, userId, profileId, deviceId)
            )
        ).map {
            val result: List<Media>? = it.findMediaResult?.movies
            if (result != null) {
                result.firstOrNull() ?: throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            } else {
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * The callback gets the first movie or null, together with the call's error. Both can be null
     * when the response has no movies and no error, so callers must handle that case.
     */
    @Deprecated("Use reactive version instead")
    fun fetchMediaPreview(
        mediaId: Int?,
        uniqueName: String?,
        completionHandler: ((Media?, Throwable?) -> Unit)?
    ) {
        FindMediaCall(mediaPreviewQuery(mediaId, uniqueName))
            .execute {
                completionHandler?.invoke(
                    it.response?.findMediaResult?.movies?.firstOrNull(),
                    it.error
                )
            }
    }

    /**
     * Emits the children of the first returned media, along with pagination info. That info
     * combines the server's total child pages with the requested page number echoed back. For
     * example, pageNumber 2 and totalChildPages 5 give PaginationInfo(5, 2).
     */
    fun fetchCacheableChildMediasDetail(
        parentMediaId: Int,
        includeDisabled: Boolean,
        pageNumber: Int,
        childrenPerPage: Int
    ): Observable<Pair<List<Media>, MediaRemoteWorkerModels.PaginationInfo>> {
        return this.service.execute(
            FindMediaCall(
                cacheableChildMediasQuery(parentMediaId, includeDisabled, pageNumber, childrenPerPage)
            )
        ).map {
            // A missing first media and a first media with null children both become the same
            // error. Children of any later media are ignored.
            val result: List<Media>? = it.findMediaResult?.movies?.firstOrNull()?.children
            if (result != null) {
                Pair(result, MediaRemoteWorkerModels.PaginationInfo(it.findMediaResult?.totalChildPages, pageNumber))
            } else {
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Uses the same child extraction as the cacheable variant but emits only the list, with no
     * page count.
     */
    fun fetchNonCacheableChildMediasDetail(
        parentMediaId: Int,
        includeDisabled: Boolean,
        pageNumber: Int,
        childrenPerPage: Int,
        userId: Int?,
        profileId: String?,
        deviceId: String?
    ): Observable<List<Media>> {
        return this.service.execute(
            FindMediaCall(
                nonCacheableChildMediasQuery(
                    parentMediaId,
                    includeDisabled,
                    pageNumber,
                    childrenPerPage,
                    userId,
                    profileId,
                    deviceId
                )
            )
        ).map {
            val result: List<Media>? = it.findMediaResult?.movies?.firstOrNull()?.children
            if (result != null) {
                result
            } else {
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Not deprecated, yet callback-based and outside the injected service. It forwards children,
     * totalChildPages and the error exactly as received, and each of them may be null.
     */
    fun fetchChildMediasDetail(
        parentMediaId: Int,
        includeDisabled: Boolean,
        pageNumber: Int,
        childrenPerPage: Int,
        userId: Int?,
        profileId: String?,
        deviceId: String?,
        completionHandler: ((List<Media>?, Int?, Throwable?) -> Unit)?
    ) {
        FindMediaCall(
            fetchChildMediasQuery(
                parentMediaId,
                includeDisabled,
                pageNumber,
                childrenPerPage,
                userId,
                profileId,
                deviceId
            )
        ).execute {
            completionHandler?.invoke(
                it.response?.findMediaResult?.movies?.firstOrNull()?.children,
                it.response?.findMediaResult?.totalChildPages,
                it.error
            )
        }
    }

    /**
     * Unlike the section and detail wrappers, this one passes the original throwable to the
     * handler unchanged.
     */
    @Deprecated("Use reactive version instead")
    fun fetchMediasRelatedTo(mediaId: Int, type: Int? = null, completionHandler: ((List<Media>?, Int?, Throwable?) -> Unit)?) {
        fetchMediasRelatedTo(mediaId, type).subscribe({
            completionHandler?.invoke(it.first, it.second, null);
        }, {
            completionHandler?.invoke(null, null, it)
        })
    }

    /**
     * Returns every related media with the total page count. An empty list is a success.
     */
    fun fetchMediasRelatedTo(mediaId: Int, type: Int? = null): Observable<Pair<List<Media>, Int?>> {
        return this.service.execute(
            FindMediaCall(
                fetchMediasRelatedToQuery(mediaId, type)
            )
        ).map {
            val result: List<Media>? = it.findMediaResult?.movies
            if (result != null) {
                Pair(result, it.findMediaResult?.totalPages)
            } else {
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Arguments are passed by position, so uniqueName reaches the reactive method as trailerId,
     * userId as clientUserId and deviceId as deviceIdentity.
     */
    @Deprecated("Use reactive version instead")
    fun fetchPlayableMedia(
        mediaId: Int?,
        uniqueName: String?,
        userId: Int?,
        profileId: String?,
        deviceId: String?,
        completionHandler: ((Media?, Throwable?) -> Unit)?
    ) {
        fetchPlayableMedia(mediaId, uniqueName, userId, profileId, deviceId).subscribe({
            completionHandler?.invoke(it, null);
        }, {
            completionHandler?.invoke(null, Error(it.localizedMessage))
        })
    }

    /**
     * Same first-item rule as the detail fetches: a null or empty movies list becomes an error.
     */
    fun fetchPlayableMedia(
        id: Int?,
        trailerId: String?,
        clientUserId: Int?,
        profileId: String?,
        deviceIdentity: String?
    ): Observable<Media> {
        return this.service.execute(
            FindMediaCall(
                fetchPlayableMediaQuery(id, trailerId, clientUserId, profileId, deviceIdentity)
            )
        ).map {
            val result: List<Media>? = it.findMediaResult?.movies
            if (result != null) {
                result.firstOrNull() ?: throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            } else {
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Works in two stages. The first map picks the first media or fails with the server message,
     * and the second map reads its distributor id.
     */
    fun fetchMediaDistributorId(mediaId: Int): Observable<Int> {
        return this.service.execute(
            FindMediaCall(
                fetchDistributorIdQuery(mediaId)
            )
        ).map {
            it.findMediaResult?.movies?.firstOrNull() ?: throw Throwable(it.findMediaResult?.message ?: "Invalid state")
        }.map {
            // A media without metadata, distributor or id fails with a fixed message, separate
            // from the server-message path above.
            it.metadata?.distributor?.id ?: throw Throwable("Invalid distributor id")
        }
    }

    /**
     * Passes the original throwable through unchanged, as the related-media wrapper does.
     */
    @Deprecated("Use reactive version instead")
    fun fetchWatchLaterMedias(userId: Int, profileId: String?, completionHandler: ((List<Media>?, Int?, Throwable?) -> Unit)?) {
        fetchWatchLaterMedias(userId, profileId).subscribe({
            completionHandler?.invoke(it.first, it.second, null);
        }, {
            completionHandler?.invoke(null, null, it)
        })
    }

    /**
     * Uses the wish call and reads findMediaWishResult instead of findMediaResult. Otherwise the
     * list and page-count handling matches the other list fetches.
     */
    fun fetchWatchLaterMedias(userId: Int, profileId: String?): Observable<Pair<List<Media>, Int?>> {
        return this.service.execute(
            FindMediaWishCall(
                fetchWatchLaterMediasQuery(userId, profileId)
            )
        ).map {
            val result: List<Media>? = it.findMediaWishResult?.movies
            if (result != null) {
                Pair(result, it.findMediaWishResult?.totalPages)
            } else {
                throw Throwable(it.findMediaWishResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Passes the original throwable through unchanged.
     */
    @Deprecated("Use reactive version instead")
    fun fetchFavoriteMedias(userId: Int, profileId: String?, completionHandler: ((List<Media>?, Int?, Throwable?) -> Unit)?) {
        fetchFavoriteMedias(userId, profileId).subscribe({
            completionHandler?.invoke(it.first, it.second, null);
        }, {
            completionHandler?.invoke(null, null, it)
        })
    }

    /**
     * Favorites come from the best call and are read from findMediaBestResult. An empty list is
     * still a success.
     */
    fun fetchFavoriteMedias(userId: Int, profileId: String?): Observable<Pair<List<Media>, Int?>> {
        return this.service.execute(
            FindMediaBestCall(
                fetchFavoriteMediasQuery(userId, profileId)
            )
        ).map {
            val result: List<Media>? = it.findMediaBestResult?.movies
            if (result != null) {
                Pair(result, it.findMediaBestResult?.totalPages)
            } else {
                throw Throwable(it.findMediaBestResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Passes the original throwable through unchanged.
     */
    @Deprecated("Use reactive version instead")
    fun fetchMediasWithQuery(query: String, type: Int? = null, completionHandler: ((List<Media>?, Int?, Throwable?) -> Unit)?) {
        fetchMediasWithQuery(query, type).subscribe({
            completionHandler?.invoke(it.first, it.second, null);
        }, {
            completionHandler?.invoke(null, null, it)
        })
    }

    /**
     * The search text and the optional type both go to the query builder. A null movies list is
     * the only failure case.
     */
    fun fetchMediasWithQuery(query: String, type: Int? = null): Observable<Pair<List<Media>, Int?>> {
        return this.service.execute(
            FindMediaCall(
                fetchMediasQueryWithQuery(query, type)
            )
        ).map {
            val result: List<Media>? = it.findMediaResult?.movies
            if (result != null) {
                Pair(result, it.findMediaResult?.totalPages)
            } else {
                throw Throwable(it.findMediaResult?.message ?: "Invalid state")
            }
        }
    }

    /**
     * Asks the player playlist for the entry after currentMediaId for this user. Each response
     * becomes at most one id through flatMapMaybe.
     */
    fun fetchNextMediaId(currentMediaId: Int, userId: Int): Observable<Int?> {
        return this.service.execute(
            GetPlayerPlaylistCall(currentMediaId, userId)
        ).flatMapMaybe {
            // Only the first entry of the playlist's next list is used. Any later entries are
            // ignored. Without a next entry the Maybe is empty, so nothing is emitted.
            Maybe.fromCallable { it.getPlayerPlaylistResult?.next?.firstOrNull()?.movie?.id }
        }
    }
}
