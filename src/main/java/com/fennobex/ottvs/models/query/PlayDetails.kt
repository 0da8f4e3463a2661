/*
 * Names play-detail fields; TYPE goes out as "TransactionType".
 */
package com.fennobex.ottvs.models.query

enum class PlayDetails(val rawValue: String) {
    LAST_POSITION("LastPosition"),
    PLAY_STATUS("Status"),
    TYPE("TransactionType")
}
