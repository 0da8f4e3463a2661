/*
 * Loads history through a worker and wraps the result, list or error, into a Response for the
 * presenter.
 */
package br.com.evvonex.android.specifics.historyList

class HistoryListInteractor: HistoryListBusinessLogic {
    var presenter: HistoryListPresentationLogic? = null

    override fun loadHistory(request: HistoryListModels.LoadHistory.Request) {
        // A new worker is created for each request, so no state is shared between loads.
        val worker = HistoryListWorker()
        worker.fetchHistory(userId = request.userId, type = request.requestType, deviceIdentifier = request.deviceIdentifier,) { history, error ->
            val response = HistoryListModels.LoadHistory.Response(history, error)
            // After tearDown the presenter is null and the response is silently dropped.
            presenter?.presentHistory(response)
        }
    }
}
