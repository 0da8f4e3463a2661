/*
 * Keeps the main activity's state in a ViewModel so it outlives recreation: a shown-home flag, the
 * selected tab index (0 at start) and the sign-in result. syncWithTagManager has an empty body, so
 * calling it has no effect.
 */
package br.com.evvonex.android.specifics.mainActivity

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainActivityViewModel : ViewModel() {
    var hasShownHome = false
    var currentlySelectedTabIndex = 0

    /** How the sign-in at start ended (a failure carries its error), until an activity handles it. */
    val signInResult = MutableLiveData<Result<Unit>?>()

    /**
     * No tag manager is set up in this app, so there is nothing to sync yet.
     */
    fun syncWithTagManager(context: Context) {
    }
}
