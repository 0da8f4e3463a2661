/*
 * Shows a vertical menu built from items, each bound to an account-menu row. As a ToolbarFragment
 * it leaves its toolbar buttons, title and container unset and asks for the bottom bar. The single
 * row opens My Movies through the hosting activity, which may be either the main activity or the
 * TV main activity.
 */
package br.com.evvonex.android.specifics.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.evvonex.android.R
import br.com.evvonex.android.leanback.LeanbackMainActivity
import br.com.evvonex.android.specifics.accountMenu.AccountMenuItem
import br.com.evvonex.android.specifics.accountMenu.AccountMenuItemViewHolder
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.fennobex.toolbarFragment.ToolbarButton
import com.fennobex.toolbarFragment.ToolbarContainer
import com.fennobex.toolbarFragment.ToolbarFragment
import com.fennobex.toolbarFragment.ToolbarTitle

/**
 * The "Mais" tab: a menu, laid out like the account menu, of the screens no other tab reaches.
 */
class MoreFragment : Fragment(), ToolbarFragment {
    /**
     * All four toolbar parts start null and nothing in this class assigns them.
     */
    override var leftButton: ToolbarButton? = null
    override var rightButton: ToolbarButton? = null
    override var toolbarTitle: ToolbarTitle? = null
    override var toolbarContainer: ToolbarContainer? = null
    override var showsBottomBar = true

    /**
     * The row's lambda calls showMyMovies on this fragment when it runs, so it acts on whatever
     * activity the fragment is attached to at that moment.
     */
    val items = listOf(
        AccountMenuItem("Meus Filmes", R.drawable.history_icon, { showMyMovies() })
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account_menu, container, false)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The adapter reads items by position, so the list's order is the menu's order and its
            // size is the row count (1 here).
            adapter = object : RecyclerView.Adapter<AccountMenuItemViewHolder>() {
                // The cast requires the row layout's root to be a ConstraintLayout; any other root
                // makes this throw ClassCastException.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AccountMenuItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_account_menu, parent, false) as ConstraintLayout,
                    parent.context
                )

                override fun getItemCount() = items.size

                override fun onBindViewHolder(holder: AccountMenuItemViewHolder, position: Int) {
                    holder.menuItem = items[position]
                }
            }
        }
        return view
    }

    private fun showMyMovies() {
        // A detached fragment (null activity) or any other activity type matches no branch, so the
        // tap then does nothing.
        when (val activity = activity) {
            is MainActivity -> activity.showMyMovies()
            is LeanbackMainActivity -> activity.showMyMovies()
        }
    }

    companion object {
        /**
         * Takes no arguments because the menu is fixed in items.
         */
        fun newInstance() = MoreFragment()
    }
}
