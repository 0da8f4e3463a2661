/*
 * Holds paging state; hasMore is true only when totalPages is known and currentPage is below it,
 * e.g. page 2 of 3.
 */
package com.fennobex.encriptaWorkers.media

class MediaRemoteWorkerModels {
    class PaginationInfo(val totalPages: Int?, val currentPage: Int) {
        val hasMore: Boolean
            get() {
                totalPages?.let {
                    return currentPage < it
                }

                return false
            }
    }
}
