/*
 * Supplies the layout and item views for the library's VerticalMediaListFragment. onCreateView
 * inflates the fragment layout and assigns the search EditText and the RecyclerView to the base
 * class fields. It then builds a VerticalMediaListRecyclerViewAdapter whose provider creates
 * AppMediaRecyclerViewItemViewHolder rows from item_single_media. newInstance is the factory, and
 * it attaches an optional arguments bundle.
 */
package br.com.evvonex.android.modules.verticalMediaListFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.encriptaComponents.mediaRecyclerViewItem.AppMediaRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder
import com.fennobex.verticalMediaList.VerticalMediaListFragment
import com.fennobex.verticalMediaList.VerticalMediaListRecyclerViewAdapter

class AppVerticalMediaListFragment : VerticalMediaListFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_vertical_media_list, container, false)
        this.editText = view.findViewById<EditText>(R.id.editText)
        this.recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        // The provider's mediaItem receives a delegate, but the holder is built with this fragment
        // as its third argument.
        this.verticalMediaListAdapter = VerticalMediaListRecyclerViewAdapter(this, object : VerticalMediaListRecyclerViewAdapter.ViewHolderProvider {
            override fun mediaItem(parent: ViewGroup, delegate: MediaRecyclerViewItemDelegate): MediaRecyclerViewItemViewHolder {
                return AppMediaRecyclerViewItemViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.item_single_media, parent, false),
                        parent.context,
                        this@AppVerticalMediaListFragment
                )
            }

        })
        return view
    }

    companion object {
        /**
         * With the default null, the fragment is created with no arguments bundle.
         */
        fun newInstance(arguments: Bundle? = null) =
            AppVerticalMediaListFragment().apply {
                this.arguments = arguments
            }
    }
}
