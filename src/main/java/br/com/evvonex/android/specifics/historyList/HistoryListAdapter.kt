/*
 * Feeds HistoryListFragment.history into a RecyclerView, reading the fragment's list on every
 * count and bind rather than keeping its own copy. The fragment calls notifyDataSetChanged
 * whenever that list is replaced.
 */
package br.com.evvonex.android.specifics.historyList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R

class HistoryListAdapter(val fragment: HistoryListFragment): RecyclerView.Adapter<HistoryListViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val tableViewCell = inflater.inflate(R.layout.history_list_recycler_view_item, parent, false)
        return HistoryListViewHolder(tableViewCell, fragment)
    }

    override fun getItemCount(): Int {
        // A null history shows as an empty list.
        return fragment.history?.size ?: 0
    }

    override fun onBindViewHolder(holder: HistoryListViewHolder, position: Int) {
        // Positions come from getItemCount, so while history is null no bind happens.
        holder.historyListViewModel = fragment.history?.get(position)
    }
}
