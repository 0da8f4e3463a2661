/*
 * Groups the request, response and view model types for loading the history list, plus the error
 * view model.
 */
package br.com.evvonex.android.specifics.historyList

import com.fennobex.ottvs.call.getHistory.GetHistoryCall
import com.fennobex.ottvs.models.HistoryItem

class HistoryListModels {
    /**
     * One row's display data; every field except id may be null.
     */
    class HistoryListViewModel(val id: Int,
                               val name: String?,
                               val coverImageURL: String?,
                               val ageRestriction: Int?,
                               val description: String?,
                               val genres: String?,
                               val licenseMessage: String?) {}

    class LoadHistory {
        class Request(val userId: Int, val deviceIdentifier: String, val requestType: GetHistoryCall.RequestType) {}
        /**
         * Carries the worker's result unchanged; either field may be null.
         */
        class Response(val history: List<HistoryItem>?, val error: Throwable?) {}
        /**
         * Holds the already mapped rows that the fragment assigns directly to history.
         */
        class ViewModel(val historyViewModels: List<HistoryListViewModel>) {}
    }

    class LoadingError {
        class ViewModel(val errorMessage: String) {}
    }
}
