/*
 * Caches pages of section media in memory, each as a pair of a media list and an optional Int.
 * Workers read entries with response and write them with storeResponse, and clear swaps in a new
 * empty map.
 */
package com.fennobex.encriptaWorkers.media

import com.fennobex.ottvs.models.Media
import kotlin.Pair

class MediaSectionDataStore {
    // Keyed by "sectionId;pageNumber;perPage"
    private var cache: HashMap<String, Pair<List<Media>, Int?>> = HashMap<String, Pair<List<Media>, Int?>>()

    fun response(
        sectionId: Int,
        pageNumber: Int,
        perPage: Int
    ): Pair<List<Media>, Int?>? {
        // For section 4, page 1 and 50 per page the key is "4;1;50". It must match the format in
        // storeResponse exactly, or the lookup misses.
        cache.get(String.format("%d;%d;%d", sectionId, pageNumber, perPage))?.let { pair ->
            return pair
        }
        return null
    }

    fun storeResponse(
        response: Pair<List<Media>, Int?>,
        sectionId: Int,
        pageNumber: Int,
        perPage: Int
    ) {
        cache.set(String.format("%d;%d;%d", sectionId, pageNumber, perPage), response)
    }

    fun clear() {
        cache = HashMap<String, Pair<List<Media>, Int?>>()
    }

    companion object {
        /**
         * Shared instance that MediaSectionLocalWorker reads, so anything stored through it
         * becomes visible to that worker.
         */
        val default = MediaSectionDataStore()
    }
}
