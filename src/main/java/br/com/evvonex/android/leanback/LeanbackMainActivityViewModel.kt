/*
 * Keeps the TV main activity's state in a ViewModel so it outlives activity recreation: a
 * shown-home flag, the selected tab index (0 at start) and the sign-in result.
 */
package br.com.evvonex.android.leanback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LeanbackMainActivityViewModel : ViewModel() {
    var hasShownHome = false
    var currentlySelectedTabIndex = 0

    /** How the sign-in at start ended (a failure carries its error), until an activity handles it. */
    val signInResult = MutableLiveData<Result<Unit>?>()
}
