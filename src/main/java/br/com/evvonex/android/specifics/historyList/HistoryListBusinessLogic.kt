/*
 * Entry point the fragment uses to start loading the history list.
 */
package br.com.evvonex.android.specifics.historyList

interface HistoryListBusinessLogic {
    fun loadHistory(request: HistoryListModels.LoadHistory.Request)
}
