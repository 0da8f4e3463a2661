/*
 * Wraps the history call. fetchHistory runs GetHistoryCall for the given user, request type and
 * device, then passes the result's history list and error to the optional completion handler.
 */
package br.com.evvonex.android.specifics.historyList

import com.fennobex.ottvs.call.getHistory.GetHistoryCall
import com.fennobex.ottvs.models.HistoryItem

class HistoryListWorker {

    fun fetchHistory(
        userId: Int,
        type: GetHistoryCall.RequestType,
        deviceIdentifier: String,
        completionHandler: ((history: List<HistoryItem>?, error: Throwable?) -> Unit)?
    ) {
        GetHistoryCall(
            userId,
            type,
            deviceIdentifier
        ).execute {
            completionHandler?.invoke(it.response?.getHistoryResult?.history, it.error)
        }
    }
}
