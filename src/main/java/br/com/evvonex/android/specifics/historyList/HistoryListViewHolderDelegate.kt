/*
 * Receives row taps, with the tapped holder and its media id.
 */
package br.com.evvonex.android.specifics.historyList

interface HistoryListViewHolderDelegate {

    fun historyListViewHolderDidSelectMediaWithId(
        historyListViewHolder: HistoryListViewHolder,
        mediaId: Int
    )
}
