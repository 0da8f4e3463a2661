package br.com.evvonex.android.specifics.mainActivity

import android.content.Context
import androidx.lifecycle.ViewModel

class MainActivityViewModel : ViewModel() {
    var hasShownHome = false
    var currentlySelectedTabIndex = 0

    /**
     * No tag manager is set up in this app, so there is nothing to sync yet.
     */
    fun syncWithTagManager(context: Context) {
    }
}
