/*
 * Lets a host refresh its toolbar title, buttons and bottom bar from a fragment;
 * updateAllFromFragment runs all three in that order.
 */
package com.fennobex.toolbarFragment

import androidx.fragment.app.Fragment

interface ToolbarContainer {

    fun updateToolbarTitle(fragment: Fragment)

    fun updateToolbarButtons(fragment: Fragment)

    fun updateBottomBar(fragment: Fragment)

    fun updateAllFromFragment(fragment: Fragment) {
        updateToolbarTitle(fragment)
        updateToolbarButtons(fragment)
        updateBottomBar(fragment)
    }
}
