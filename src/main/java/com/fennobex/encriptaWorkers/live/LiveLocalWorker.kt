/*
 * Reads live events and live event grids by id from the shared LiveDataStore, without calling the
 * network. Each lookup has a deprecated callback form and an Observable form, and a missing id
 * yields an error in both.
 */
package com.fennobex.encriptaWorkers.live

import com.fennobex.ottvs.models.LiveEvent
import com.fennobex.ottvs.models.LiveEventGrid
import io.reactivex.rxjava3.core.Observable

class LiveLocalWorker {
    @Deprecated("Use reactive version instead")
    fun fetchLiveEvent(
        liveEventId: Int,
        completionHandler: ((LiveEvent?, Throwable?) -> Unit)?
    ) {
        val liveEvent = LiveDataStore.default().liveEventWithId(liveEventId)
        if (liveEvent == null) {
            // The callback gets either the value or the error, not both; a null handler means the
            // lookup has no visible effect.
            completionHandler?.invoke(null, Error("No data returned from store"))
        } else {
            completionHandler?.invoke(liveEvent, null)
        }
    }

    fun fetchLiveEvent(liveEventId: Int): Observable<LiveEvent> {
        // The store is read when subscribed, not when this method is called.
        return Observable.create{
            val liveEvent = LiveDataStore.default().liveEventWithId(liveEventId)
            if (liveEvent == null) {
                it.onError(Throwable("No data returned from store"))
            } else {
                it.onNext(liveEvent)
            }
            // This also runs after onError, but RxJava ignores terminal events after the first, so
            // subscribers see one item then completion, or just the error.
            it.onComplete()
        }
    }

    @Deprecated("Use reactive version instead")
    fun fetchLiveEventGrid(
        liveEventGridId: Int,
        completionHandler: ((LiveEventGrid?, Throwable?) -> Unit)?
    ) {
        val liveEventGrid = LiveDataStore.default().liveEventGridWithId(liveEventGridId)
        if (liveEventGrid == null) {
            completionHandler?.invoke(null, Error("No data returned from store"))
        } else {
            completionHandler?.invoke(liveEventGrid, null)
        }
    }

    fun fetchLiveEventGrid(liveEventGridId: Int): Observable<LiveEventGrid> {
        return Observable.create{
            val liveEventGrid = LiveDataStore.default().liveEventGridWithId(liveEventGridId)
            if (liveEventGrid == null) {
                it.onError(Throwable("No data returned from store"))
            } else {
                it.onNext(liveEventGrid)
            }
            it.onComplete()
        }
    }
}
