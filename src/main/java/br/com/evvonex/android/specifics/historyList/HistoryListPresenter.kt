/*
 * Turns a loaded history response into row view models and passes them, or an error, to the
 * attached display. presentHistory maps each HistoryItem through viewModelFromHistory, which uses
 * two helpers to build the description and genre strings.
 */
package br.com.evvonex.android.specifics.historyList

import android.os.Handler
import android.os.Looper

import br.com.evvonex.android.specifics.historyList.HistoryListModels.HistoryListViewModel
import br.com.evvonex.android.specifics.historyList.HistoryListModels.LoadHistory
import br.com.evvonex.android.specifics.historyList.HistoryListModels.LoadingError

import com.fennobex.ottvs.models.HistoryItem
import com.fennobex.ottvs.models.Media
import com.fennobex.ottvs.models.query.ImageTypes

class HistoryListPresenter : HistoryListPresentationLogic {

    var fragment: HistoryListDisplayLogic? = null

    override fun presentHistory(response: LoadHistory.Response) {
        // Posting to the main looper moves the display calls onto the UI thread, whichever thread
        // delivered the response.
        Handler(Looper.getMainLooper()).post {
            // An error takes precedence: when it is set, the history is ignored. When both the
            // error and the history are null, nothing is shown.
            response.error?.let {
                fragment?.showError(LoadingError.ViewModel(it.localizedMessage))
                return@post
            }

            response.history?.let {
                val historyList = arrayListOf<HistoryListViewModel>()
                for (history in it) {
                    historyList.add(viewModelFromHistory(history) ?: continue)
                }
                fragment?.showHistoryList(LoadHistory.ViewModel(historyViewModels = historyList))
            }
        }
    }

    private fun viewModelFromHistory(historyItem: HistoryItem) : HistoryListViewModel {
        // Each item must carry media, because the id uses !! and throws when media is null. The
        // cover is the first image whose type matches LARGE, or null when none matches.
        return HistoryListViewModel(
            id = historyItem.media!!.id,
            name = historyItem.mediaName,
            coverImageURL = historyItem.media?.images?.find{ it.typeId == ImageTypes.LARGE.rawValue }?.url,
            ageRestriction = historyItem.media?.metadata?.censure?.age,
            description = moreInformationFromMedia(historyItem.media),
            genres = moreGenresInformationFrom(historyItem.media),
            licenseMessage = historyItem.license?.message
        )
    }

    private fun moreInformationFromMedia(media: Media?): String {
        val information = mutableListOf<String>()
        media?.metadata?.year?.let { information.add(it.toString()) }
        media?.metadata?.country?.let { information.add(it) }
        media?.fileInfo?.duration?.let { information.add("$it minutos") }

        // Example: year 2019, country BR and duration 90 give "2019 | BR | 90 minutos". A
        // distributor then goes on a second line, or stands alone when none of the three was
        // present.
        var description = information.joinToString(" | ")

        media?.metadata?.distributor?.name?.let {
            description = if (information.size == 0) {
                "$description$it"
            } else {
                "$description\n$it"
            }
        }
        return description
    }

    /**
     * Genres without a name are skipped. Two named genres give e.g. "Drama, Comedy", and none give
     * an empty string.
     */
    private fun moreGenresInformationFrom(media: Media?): String {
        val information = mutableListOf<String>()
        media?.metadata?.genres?.forEach { it.name?.let { information.add(it) } }
        return information.joinToString(", ")
    }

}
