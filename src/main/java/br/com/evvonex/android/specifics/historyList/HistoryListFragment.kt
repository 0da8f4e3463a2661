/*
 * Shows one kind of the user's history in a vertical list. setup, run from onCreateView, builds a
 * fresh interactor → presenter → fragment chain; onActivityCreated reads the request type from the
 * arguments, attaches the adapter and calls fetchHistory, which sends a request through the
 * interactor. The presenter answers through showHistoryList or showError, and assigning history
 * refreshes the adapter, which reads that property directly. onDestroy unlinks the chain so
 * results arriving later reach no fragment.
 */
package br.com.evvonex.android.specifics.historyList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaCoordinators.CoreCoordinator
import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.getHistory.GetHistoryCall
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle
import com.fennobex.toolbarFragment.lifecycleActivity

class HistoryListFragment: Fragment(), HistoryListDisplayLogic, HistoryListViewHolderDelegate, ToolbarFragment {
    var interactor: HistoryListBusinessLogic? = null
    /**
     * The adapter's data source; replacing the list, not mutating it, is what triggers a refresh.
     */
    var history: List<HistoryListModels.HistoryListViewModel>? = null
        set(value) {
            field = value
            // With no view (before creation or after destruction), only the field changes and no
            // refresh happens.
            view?.findViewById<RecyclerView?>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
        }

    // Setup
    fun setup() {
        // Runs on every onCreateView, so a recreated view replaces the previous chain.
        val interactor = HistoryListInteractor()
        val presenter = HistoryListPresenter()
        this.interactor = interactor
        interactor.presenter = presenter
        presenter.fragment = this
    }

    /**
     * The casts only succeed for the concrete classes built by setup; otherwise only the
     * interactor reference is cleared.
     */
    fun tearDown() {
        val interactor: HistoryListInteractor? = this.interactor as? HistoryListInteractor
        val presenter: HistoryListPresenter? = interactor?.presenter as? HistoryListPresenter

        presenter?.fragment = null
        interactor?.presenter = null
        this.interactor = null
    }

    // Factories
    companion object {
        /**
         * Stores the request type in the arguments so it survives fragment recreation; MY_VIDEOS
         * is used when none is given.
         */
        fun newInstance(requestType: GetHistoryCall.RequestType = GetHistoryCall.RequestType.MY_VIDEOS): HistoryListFragment {
            val fragment = HistoryListFragment()
            val bundle = Bundle()
            bundle.putSerializable("requestType", requestType)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Unlinks after the superclass call, so any pending callback finds presenter.fragment null and
     * is dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        tearDown()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        this.setup()
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history_list, container, false)
    }
    // Initialization
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (arguments?.getSerializable("requestType") as? GetHistoryCall.RequestType)?.let {
            requestType = it
        }
        // The layout manager and adapter are set before fetchHistory, so a synchronous answer can
        // already refresh the list.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = HistoryListAdapter(this)
        fetchHistory()
    }

    fun fetchHistory() {
        // With no signed-in user it shows a short toast and returns without a request, leaving
        // history as it was.
        if (OTTVS.currentUserId == null) {
            Toast.makeText(lifecycleActivity, "Você precisa fazer login para ver seus filmes alugados.", Toast.LENGTH_SHORT).show()
            return
        }
        // The device identifier requires an attached activity, since requireActivity throws
        // otherwise.
        val request = HistoryListModels.LoadHistory.Request(userId = OTTVS.currentUserId!!, deviceIdentifier = DeviceIdentityManager.default().identifier(this.requireActivity()),
            requestType = this.requestType)
        interactor?.loadHistory(request)
    }

    // Display History
    override fun showHistoryList(viewModel: HistoryListModels.LoadHistory.ViewModel) {
        // Going through the history setter refreshes the visible list.
        history = viewModel.historyViewModels
    }

    override fun showError(viewModel: HistoryListModels.LoadingError.ViewModel) {
        // Errors only produce a toast; the previously shown list stays in place.
        Toast.makeText(lifecycleActivity, viewModel.errorMessage, Toast.LENGTH_SHORT).show()
    }

    // Data
    private lateinit var requestType: GetHistoryCall.RequestType

    // ToolbarFragment Conformance
    override var toolbarTitle: ToolbarTitle? = null
    override var toolbarContainer: ToolbarContainer? = null
    override var rightButton: ToolbarButton? = null
    override var leftButton: ToolbarButton? = null
    override var showsBottomBar: Boolean = true

    // HistoryListViewHolderDelegate Conformance
    override fun historyListViewHolderDidSelectMediaWithId(historyListViewHolder: HistoryListViewHolder, mediaId: Int) {
        (lifecycleActivity as? CoreCoordinator)?.showMediaDetail(mediaId, true)
    }
}
