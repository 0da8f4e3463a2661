package br.com.evvonex.android.specifics.historyList

/**
 * Implemented by HistoryListFragment, which replaces its whole list on each call.
 */
interface HistoryListDisplayLogic {
    fun showHistoryList(viewModel: HistoryListModels.LoadHistory.ViewModel)
}
