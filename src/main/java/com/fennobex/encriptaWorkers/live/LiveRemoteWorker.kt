/*
 * Fetches live groups, live events and live event grids from the remote service, with deprecated
 * callback wrappers that subscribe to the Observable versions. The fetches of events by date
 * range, of one event by id and of grids also write their results into the shared LiveDataStore,
 * which LiveLocalWorker reads; fetching events by location does not. Missing result data becomes
 * an error in the stream, raised either by !! or by an InvalidParameterException.
 */
package com.fennobex.encriptaWorkers.live

import com.fennobex.ottvs.call.findLiveGridByGroup.FindLiveGridByGroupCall
import com.fennobex.ottvs.call.findLiveGroup.FindLiveGroupCall
import com.fennobex.ottvs.call.getLiveByLocation.GetLivesByLocationCall
import com.fennobex.ottvs.call.getLiveEvent.GetLiveEventCall
import com.fennobex.ottvs.call.getLiveEvents.GetLiveEventsCall
import com.fennobex.ottvs.models.LiveEvent
import com.fennobex.ottvs.models.LiveEventCountry
import com.fennobex.ottvs.models.LiveEventGrid
import com.fennobex.ottvs.models.LiveGroup
import com.fennobex.ottvs.service.IService
import com.fennobex.ottvs.service.RemoteService
import io.reactivex.rxjava3.core.Observable
import java.security.InvalidParameterException
import java.util.Date

class LiveRemoteWorker(val service: IService = RemoteService()) {
    @Deprecated("Use reactive version instead")
    fun fetchLiveGroup(completionHandler: ((List<LiveGroup>?, Throwable?) -> Unit)?) {
        // Subscribes immediately; the callback receives the list or an Error carrying only the
        // original message, never both.
        fetchLiveGroup().subscribe(
            { liveGroups ->
                completionHandler?.invoke(liveGroups, null)
            },
            { error ->
                completionHandler?.invoke(null, Error(error.localizedMessage))
            }
        )
    }

    fun fetchLiveGroup(): Observable<List<LiveGroup>> {
        val serviceCall = FindLiveGroupCall()
        return service.execute(serviceCall).map {
            // A missing result or list throws NullPointerException inside map, which RxJava
            // delivers as onError.
            it.findLiveGroupResult?.liveGroups!!
        }
    }

    @Deprecated("Use reactive version instead")
    fun fetchLiveEvents(
        startDate: Date,
        endDate: Date?,
        completionHandler: ((List<LiveEvent>?, List<LiveEventCountry>?, Throwable?) -> Unit)?
    ) {
        fetchLiveEvents(startDate, endDate).subscribe(
            {
                completionHandler?.invoke(it.first, it.second, null)
            },
            {
                completionHandler?.invoke(null, null, Error(it.localizedMessage))
            }
        )
    }

    fun fetchLiveEvents(startDate: Date, endDate: Date?): Observable<Pair<List<LiveEvent>, List<LiveEventCountry>?>> {
        val serviceCall = GetLiveEventsCall(startDate, endDate)
        return service.execute(serviceCall).map {
            val liveEvents = it.getLiveEventsResult?.liveEvents!!
            // The store is filled before the Pair is emitted, so subscribers can look these events
            // up locally once they receive it.
            LiveDataStore.default().storeLiveEvents(liveEvents)
            // Countries may be null even when events are present.
            Pair(liveEvents, it.getLiveEventsResult?.countries)
        }
    }

    fun fetchLiveEvent(liveEventId: Int): Observable<LiveEvent> {
        val serviceCall = GetLiveEventCall(liveEventId)
        return service.execute(serviceCall).map {
            // A missing event throws here and reaches subscribers as onError; nothing is stored in
            // that case.
            val liveEvent = it.getLiveEventResult?.liveEvent ?: throw InvalidParameterException()
            LiveDataStore.default().storeLiveEvent(liveEvent)
            liveEvent
        }
    }

    @Deprecated("Use reactive version instead")
    fun fetchLiveEventGrids(
        liveLocationId: Int?,
        state: String?,
        completionHandler: ((List<LiveEventGrid>?, Throwable?) -> Unit)?
    ) {
        fetchLiveEventGrids(liveLocationId, state).subscribe(
            {
                completionHandler?.invoke(it, null)
            },
            {
                completionHandler?.invoke(null, Error(it.localizedMessage))
            }
        )
    }

    fun fetchLiveEventGrids(liveLocationId: Int?, state: String?): Observable<List<LiveEventGrid>> {
        val serviceCall = FindLiveGridByGroupCall(liveLocationId, state)
        return service.execute(serviceCall).map {
            // Grids are stored one at a time, so a grid id repeated in the response keeps its last
            // copy.
            val liveEventGrids = it.findLiveGridByGroupResult?.liveEventGrids ?: throw InvalidParameterException()
            LiveDataStore.default().storeLiveEventGrids(liveEventGrids)
            liveEventGrids
        }
    }

    fun fetchLiveEvents(liveLocationId: Int): Observable<List<LiveEvent>> {
        val serviceCall = GetLivesByLocationCall(liveLocationId)
        return service.execute(serviceCall).map {
            // Unlike the other event fetches, these events are returned without being written to
            // LiveDataStore.
            val liveEvents = it.getLivesByLocationResult?.liveEvents ?: throw InvalidParameterException()
            liveEvents
        }
    }
}
