package com.fennobex.toolbarFragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * The activity hosting this fragment, or null while it is not attached.
 */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = activity
