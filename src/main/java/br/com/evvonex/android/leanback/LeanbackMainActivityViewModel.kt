package br.com.evvonex.android.leanback

import androidx.lifecycle.ViewModel

class LeanbackMainActivityViewModel : ViewModel() {
    var hasShownHome = false
    var currentlySelectedTabIndex = 0
}
