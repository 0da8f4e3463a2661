/*
 * Shows the user's media lists in a vertical RecyclerView and sends item touches to the hosting
 * activity. The fragment implements MediaRecyclerViewItemDelegate and hands itself to
 * MyListsAdapter. When a media item is touched, it asks the activity, if it is a CoreCoordinator,
 * to show that media's detail. The adapter is attached in onActivityCreated and told its lifecycle
 * ended in onDestroyView.
 */
package br.com.evvonex.android.specifics.myLists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.fennobex.looke.specifics.myLists.MyListsAdapter
import br.com.evvonex.android.R
import com.fennobex.encriptaComponents.mediaListRecyclerViewItem.MediaListRecyclerViewItemViewHolder
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemDelegate
import com.fennobex.encriptaComponents.mediaRecyclerViewItem.MediaRecyclerViewItemViewHolder
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity
import kotlinx.android.synthetic.main.fragment_my_lists.*

class MyListsFragment : Fragment(), ToolbarFragment, MediaRecyclerViewItemDelegate {
    // Properties required by ToolbarFragment: this screen sets no title, no buttons and no
    // container, and leaves showsBottomBar false.
    override var toolbarTitle: ToolbarTitle? = null
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    override var showsBottomBar = false
    override var toolbarContainer: ToolbarContainer? = null

    companion object {
        fun newInstance() = MyListsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_my_lists, container, false)

    // Runs after onCreateView, so the synthetic recyclerView resolves against the inflated layout.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
        // The adapter receives this fragment, which implements MediaRecyclerViewItemDelegate.
        recyclerView.adapter = MyListsAdapter(this)
        // Forces a full bind right after the adapter is attached.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    // The as? cast makes the adapter call a no-op when no adapter is set or it is of another type.
    override fun onDestroyView() {
        super.onDestroyView()
        (recyclerView.adapter as? MyListsAdapter)?.markLifecycleDestroyed()
    }

    // Opens the detail only when the activity is a CoreCoordinator; otherwise the touch is
    // dropped. The cell argument is not used.
    override fun cellDidTouchOnMediaWithId(cell: MediaRecyclerViewItemViewHolder, mediaId: Int) {
        (lifecycleActivity as? CoreCoordinator)?.showMediaDetail(mediaId)
    }

    override fun cellDidTouchOnSectionWithId(cell: MediaListRecyclerViewItemViewHolder, sectionId: Int) {

    }

    override fun hideEmptyCell(sectionId: Int) {

    }
}
