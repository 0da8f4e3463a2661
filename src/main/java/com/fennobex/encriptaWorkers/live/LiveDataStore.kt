/*
 * Holds in-memory lists of live events and live event grids, matched by id, behind one shared
 * instance from default(). Storing removes any entry with the same id and appends the new one,
 * deleting filters it out, and lookups scan the current list. Each change assigns a new list
 * rather than mutating the old one.
 */
package com.fennobex.encriptaWorkers.live

import com.fennobex.ottvs.models.LiveEvent
import com.fennobex.ottvs.models.LiveEventGrid

class LiveDataStore {

    var liveEvents = listOf<LiveEvent>()

    var liveEventGrids = listOf<LiveEventGrid>()

    fun liveEventWithId(liveEventId: Int): LiveEvent? {
        return liveEvents.firstOrNull { it.id == liveEventId }
    }

    fun liveEventGridWithId(liveEventGridId: Int): LiveEventGrid? {
        return liveEventGrids.firstOrNull { it.id == liveEventGridId }
    }

    /**
     * Returns matches in store order, not in the order of liveEventIds; ids that are not stored
     * are skipped.
     */
    fun liveEventsWithIds(liveEventIds: List<Int>): List<LiveEvent> {
        return liveEvents.filter { liveEventIds.contains(it.id) }
    }

    fun liveEventGridsWithIds(liveEventGridIds: List<Int>): List<LiveEventGrid> {
        return liveEventGrids.filter { liveEventGridIds.contains(it.id) }
    }

    fun storeLiveEvent(liveEvent: LiveEvent?) {
        liveEvent?.let {
            // Removing earlier copies first means a stored id replaces them instead of
            // duplicating; the updated item moves to the end of the list.
            this.liveEvents = this.liveEvents.filter { it.id != liveEvent.id }
            this.liveEvents = this.liveEvents.plus(liveEvent)
        }
    }

    fun storeLiveEventGrid(liveEventGrid: LiveEventGrid?) {
        liveEventGrid?.let {
            this.liveEventGrids = this.liveEventGrids.filter { it.id != liveEventGrid.id }
            this.liveEventGrids = this.liveEventGrids.plus(liveEventGrid)
        }
    }

    /**
     * A null list does nothing; within the list, a later item with a repeated id wins.
     */
    fun storeLiveEvents(liveEvents: List<LiveEvent>?) {
        liveEvents?.let {
            it.forEach { liveEvent ->
                storeLiveEvent(liveEvent)
            }
        }
    }

    fun storeLiveEventGrids(liveEventGrids: List<LiveEventGrid>?) {
        liveEventGrids?.let {
            it.forEach { liveEventGrid ->
                storeLiveEventGrid(liveEventGrid)
            }
        }
    }

    fun deleteLiveEvent(liveEvent: LiveEvent?) {
        liveEvent?.let {
            deleteLiveEventWithId(liveEvent.id)
        }
    }

    fun deleteLiveEventGrid(liveEventGrid: LiveEventGrid?) {
        liveEventGrid?.let {
            deleteLiveEventGridWithId(liveEventGrid.id)
        }
    }

    fun deleteLiveEventWithId(liveEventId: Int) {
        this.liveEvents = this.liveEvents.filter { it.id != liveEventId }
    }

    fun deleteLiveEventGridWithId(liveEventGridId: Int) {
        this.liveEventGrids = this.liveEventGrids.filter { it.id != liveEventGridId }
    }

    companion object {

        /**
         * Created once with the companion; every default() caller shares these lists.
         */
        private val singleton = LiveDataStore()

        fun default(): LiveDataStore {
            return singleton
        }

    }

}
