package br.com.evvonex.android.specifics.historyList

/**
 * Implemented by HistoryListFragment, which replaces its whole list on each showHistoryList call.
 */
interface HistoryListDisplayLogic {
    fun showHistoryList(viewModel: HistoryListModels.LoadHistory.ViewModel)
    fun showError(viewModel: HistoryListModels.LoadingError.ViewModel)
}
