/*
 * Loads the media row for one list item and publishes it through LiveData for the view to observe.
 * reload picks a fetch method from the source subtype. Each fetch runs a worker stream, turns
 * every Media into a MediaViewModel with viewModelFromMedia, moves to the main thread and posts
 * the list along with a title. A Section source takes two steps: the section's metadata first,
 * then its medias from the local store, falling back to the remote one. All subscriptions share
 * one CompositeDisposable, and errors are published as a value that is cleared straight away.
 */
package com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels.MediaType
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels.MediaViewModel
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels.SectionViewModel
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels.SectionViewModel.SectionStyle
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemModels.SectionViewModel.SectionType
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolderSource.Favorites
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolderSource.RelatedTo
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolderSource.SearchWith
import com.fennobex.encriptaComponents.mediaLandscapeListRecyclerViewItem.MediaLandscapeListRecyclerViewItemViewHolderSource.WatchLater
import com.fennobex.encriptaWorkers.media.MediaRemoteWorker
import com.fennobex.encriptaWorkers.media.MediaSectionLocalWorker
import com.fennobex.encriptaWorkers.section.SectionLocalWorker
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.Section
import com.fennobex.ottvs.models.query.ImageTypes

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

class MediaLandscapeListRecyclerViewItemViewModel: ViewModel() {

    // MARK: - Private properties
    private val compositeDisposable = CompositeDisposable()

    // MARK: - View properties
    private val _title = MutableLiveData<String>()
    /**
     * Set only on the Section path; the other sources leave whatever was posted before.
     */
    private val _sectionViewModel = MutableLiveData<SectionViewModel>()
    private val _mediaViewModels = MutableLiveData<List<MediaViewModel>>()
    /**
     * Used as a one-shot event: each failure sets the Throwable and then posts null, so an
     * observer that attaches later sees null rather than an old error.
     */
    private val _error = MutableLiveData<Throwable>()
    val title: LiveData<String> get() = _title
    val sectionViewModel: LiveData<SectionViewModel> get() = _sectionViewModel
    val mediaViewModels: LiveData<List<MediaViewModel>> get() = _mediaViewModels
    val error: LiveData<Throwable> get() = _error

    // MARK: - Lifecycle
    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any fetch still in flight, so no callback posts to LiveData after
        // clearing.
        compositeDisposable.dispose()
    }

    // MARK: - Public methods
    fun reset() {
        // postValue dispatches to the main thread later, so these nulls land after any value set
        // synchronously before. error is left untouched, and fetches already running are not
        // cancelled, so their results can still arrive after the nulls.
        _sectionViewModel.postValue(null)
        _mediaViewModels.postValue(null)
        _title.postValue(null)
    }

    /**
     * Each call starts a new subscription without disposing earlier ones. If two reloads overlap,
     * whichever finishes last sets the title and list.
     */
    fun reload(source: MediaLandscapeListRecyclerViewItemViewHolderSource) {
        when (source) {
            is MediaLandscapeListRecyclerViewItemViewHolderSource.Section -> {
                fetchSection(source.id)
            }
            is RelatedTo -> {
                fetchRelatedTo(source.mediaId)
            }
            is WatchLater -> {
                // The !! throws NullPointerException when no user id is set; a null profile id is
                // passed through unchanged.
                fetchWatchLater(OTTVS.currentUserId!!, OTTVS.currentProfileId)
            }
            is Favorites -> {
                fetchFavorites(OTTVS.currentUserId!!, OTTVS.currentProfileId)
            }
            is MediaLandscapeListRecyclerViewItemViewHolderSource.Search -> {
                fetchMediasWithQuery(source.query)
            }
            is SearchWith -> {
                fetchMediasWithQuery(source.query, source.type)
            }
            else -> {}
        }
    }

    fun fetchSection(sectionId: Int) {
        val worker = SectionLocalWorker()
        compositeDisposable.add(
            worker.fetch(
                sectionId = sectionId
            ).map {
                // This map runs on the worker's emitting thread; only the subscriber below is
                // switched to the main thread.
                viewModelFromSection(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _sectionViewModel.postValue(it)
                _title.postValue(it.name)
                // The media fetch starts only after the section loads. If the section fails, the
                // medias are never requested and only error fires.
                fetchFromSection(sectionId = sectionId)
            }, {
                // setValue is allowed here because observeOn has moved the callback to the main
                // thread. The postValue(null) that follows runs after observers have seen the
                // Throwable.
                _error.value = it
                _error.postValue(null)
            })
        )
    }

    fun fetchFromSection(sectionId: Int) {
        val remoteWorker = MediaRemoteWorker()
        val localWorker = MediaSectionLocalWorker()
        compositeDisposable.add(
            localWorker.fetchMediasOfSection(
                sectionId = sectionId
            ).onErrorResumeNext {
                remoteWorker.fetchMediasOfSection(
                sectionId = sectionId
            ) }.map {
                // Only the first part of each emission, the media list, is kept; the rest of the
                // result is dropped.
                it.first
            }.map {
                it.map { media ->
                    viewModelFromMedia(media)
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _mediaViewModels.postValue(it)
            }, {
                _error.value = it
                _error.postValue(null)
            })
        )
    }

    fun fetchRelatedTo(mediaId: Int) {
        val remoteWorker = MediaRemoteWorker()
        compositeDisposable.add(
            remoteWorker.fetchMediasRelatedTo(
                mediaId = mediaId
            ).map {
                it.first
            }.map {
                it.map { media ->
                    viewModelFromMedia(media)
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A fixed literal title is posted together with the list; it doesn't depend on the
                // related media.
                _title.postValue("Relacionados")
                _mediaViewModels.postValue(it)
            }, {
                _error.value = it
                _error.postValue(null)
            })
        )
    }

    /**
     * Unlike reload, a caller can pass any user id here. profileId defaults to null.
     */
    fun fetchWatchLater(userId: Int, profileId: String? = null) {
        val remoteWorker = MediaRemoteWorker()
        compositeDisposable.add(
            remoteWorker.fetchWatchLaterMedias(
                userId = userId,
                profileId = profileId
            ).map {
                it.first
            }.map {
                it.map { media ->
                    viewModelFromMedia(media)
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _title.postValue("Assistir mais tarde")
                _mediaViewModels.postValue(it)
            }, {
                _error.value = it
                _error.postValue(null)
            })
        )
    }

    /**
     * Same pipeline as fetchWatchLater; only the worker call and the fixed title differ.
     */
    fun fetchFavorites(userId: Int, profileId: String? = null) {
        val remoteWorker = MediaRemoteWorker()
        compositeDisposable.add(
            remoteWorker.fetchFavoriteMedias(
                userId = userId,
                profileId = profileId
            ).map {
                it.first
            }.map {
                it.map { media ->
                    viewModelFromMedia(media)
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _title.postValue("Favoritos")
                _mediaViewModels.postValue(it)
            }, {
                _error.value = it
                _error.postValue(null)
            })
        )
    }

    /**
     * type defaults to null and is passed to the worker as-is. Search sources use that default,
     * while SearchWith sources supply their own type.
     */
    fun fetchMediasWithQuery(query: String, type: Int? = null) {
        val remoteWorker = MediaRemoteWorker()
        compositeDisposable.add(
            remoteWorker.fetchMediasWithQuery(
                query = query,
                type = type
            ).map {
                it.first
            }.map {
                it.map { media ->
                    viewModelFromMedia(media)
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The same title is posted for both Search and SearchWith, whatever the type.
                _title.postValue("Episódios")
                _mediaViewModels.postValue(it)
            }, {
                _error.value = it
                _error.postValue(null)
            })
        )
    }

    // MARK: - Private methods
    private fun viewModelFromSection(section: Section): SectionViewModel {
        // An empty imageURL becomes null, so the view cannot tell it apart from a missing one. A
        // null style or type stays null; otherwise it is converted through the enum's from(value).
        return SectionViewModel(
            id = section.id,
            name = section.name,
            imageURL = if (section.imageURL != "") section.imageURL else null,
            style = section.style?.let {
                SectionStyle.from(it.value)
            },
            type = section.type?.let {
                SectionType.from(it.value)
            }
        )
    }

    private fun viewModelFromMedia(media: Media): MediaViewModel {

        // Only the first LARGE image becomes coverImageURL. The URL is null when there is
        // none.
        val horizontalImages = media.images?.filter {
            it.typeId == ImageTypes.LARGE.rawValue
        }
        // Keeps the order of media.images for the five listed type ids. The result is null when
        // media.images is null.
        var thumbnails = media.images?.filter {
            it.typeId in listOf(
                ImageTypes.LANDSCAPE.rawValue,
                ImageTypes.EPISODE_LARGE.rawValue,
                ImageTypes.THUMB_PLAYPLUS.rawValue,
                ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue,
                ImageTypes.DESTAQUE_PLAYPLUS.rawValue
            )
        }?.map {
            // A matching image with a null url throws here. That fails the whole stream, so the
            // list is not posted and error fires instead.
            it.url!!
        }
        // The "{0}" placeholder is replaced with the literal "30000". For example,
        // ".../frame/{0}.jpg" becomes ".../frame/30000.jpg".
        media.smooth?.timeFrameUrl?.replace(
            "{0}",
            "30000"
        )?.let {
            // The frame URL is appended after the image thumbnails. When thumbnails is null (no
            // images), plus is skipped and the frame URL is dropped as well.
            thumbnails = thumbnails?.plus(it)
        }

        return MediaViewModel(
            id = media.id,
            name = media.fullTitle,
            coverImageURL = horizontalImages?.firstOrNull()?.url,
            serieName = media.serieInfo?.serieName,
            seasonName = media.serieInfo?.seasonName,
            episodeName = media.serieInfo?.episodeName,
            backgroundImageURLs = thumbnails,
            planTier = media.price?.svodPrice,
            type = MediaType.values().firstOrNull {
                it.rawValue == media.type?.rawValue
            }
        )
    }

}
