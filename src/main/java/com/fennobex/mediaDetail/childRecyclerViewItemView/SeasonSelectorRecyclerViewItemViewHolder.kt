/*
 * Shows a row of season tabs inside a RecyclerView item and reports the tapped tab to a delegate
 * as an index. Subclasses override setupView, which the constructor calls, to supply tabLayout.
 * setTabNames then stores the names and an index and calls reload, which rebuilds the tabs,
 * preselects one and attaches a listener that forwards each selection's position.
 */
package com.fennobex.mediaDetail.childRecyclerViewItemView

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

open class SeasonSelectorRecyclerViewItemViewHolder(constraintLayout: ConstraintLayout, context: Context, delegate: SeasonSelectorRecyclerViewItemViewDelegate?):
    RecyclerView.ViewHolder(constraintLayout) {
    open var tabLayout:TabLayout? = null
    private var tabNames:List<String>? = null
    private var selectedIndex:Int = 0
    val context: Context = context
    val delegate: SeasonSelectorRecyclerViewItemViewDelegate? = delegate

    fun setTabNames(tabNames:List<String>?, selectedIndex:Int = 0) {
        this.tabNames = tabNames
        this.selectedIndex = selectedIndex

        reload()
    }

    /**
     * Old tabs and listeners are cleared first, so a recycled holder given new names ends up with
     * one set of tabs and one listener rather than duplicates.
     */
    private fun reload() {
        if (this.tabLayout != null) {
            this.tabLayout!!.removeAllTabs()
            this.tabLayout!!.clearOnTabSelectedListeners()
        }
        if (this.tabNames != null) {
            for (tabTitle in this.tabNames!!) {
                val tab = this.tabLayout!!.newTab()
                tab.text = tabTitle
                this.tabLayout!!.addTab(tab)
            }
        }

        // This runs before the listener is attached, so the preselection never reaches the
        // delegate. An index outside the tabs gives null, and then nothing is selected.
        this.tabLayout?.getTabAt(this.selectedIndex)?.select()

        this.tabLayout?.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (delegate != null) {
                    delegate.cellDidRequestSeasonWithIndex(this@SeasonSelectorRecyclerViewItemViewHolder, tab!!.position)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
    }

    /**
     * The overridable hook runs during construction, after tabLayout has already been set to null
     * by its initializer above.
     */
    init {
        this.setupView(constraintLayout)
    }

    open fun setupView(view:ViewGroup) {

    }
}
