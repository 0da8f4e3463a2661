/*
 * Contract the history presenter fulfils, turning a load response into display calls.
 */
package br.com.evvonex.android.specifics.historyList

interface HistoryListPresentationLogic {
    fun presentHistory(response: HistoryListModels.LoadHistory.Response)
}
