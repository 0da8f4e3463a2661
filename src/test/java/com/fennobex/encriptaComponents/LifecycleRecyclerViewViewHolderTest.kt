/*
 * Checks that LifecycleRecyclerViewViewHolder works as a LifecycleOwner whose state follows the
 * row: markCreated, markAttach, markDetach and markDestroyed. LiveData delivers only to an active
 * owner, keeps the latest value for later delivery, and removes the observer once the owner is
 * destroyed.
 */
package com.fennobex.encriptaComponents

import android.view.View
import androidx.lifecycle.MutableLiveData
import com.fennobex.encriptaComponents.base.LifecycleRecyclerViewViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.startManifestProviders

@RunWith(RobolectricTestRunner::class)
class LifecycleRecyclerViewViewHolderTest {
    @Before
    fun setUp() {
        startManifestProviders()
    }

    @Test
    fun liveDataReachesTheRowOnlyWhileItIsAttached() {
        val holder = LifecycleRecyclerViewViewHolder(View(RuntimeEnvironment.getApplication()))
        val data = MutableLiveData<Int>()
        val seen = mutableListOf<Int>()
        data.observe(holder) { seen += it }

        holder.markCreated()
        data.value = 1
        // A created but not started owner is inactive, so the value waits.
        assertEquals(emptyList<Int>(), seen)

        holder.markAttach()
        data.value = 2
        // Attaching makes the owner active, so the pending 1 is delivered before 2.
        assertEquals(listOf(1, 2), seen)

        holder.markDetach()
        data.value = 3
        assertEquals(listOf(1, 2), seen)
        holder.markAttach()
        // Attaching again delivers the value set while the row was detached.
        assertEquals(listOf(1, 2, 3), seen)

        holder.markDestroyed()
        data.value = 4
        assertEquals(listOf(1, 2, 3), seen)
        // Destroying the holder removes the observer, so 4 is never seen.
        assertFalse(data.hasObservers())
    }
}
