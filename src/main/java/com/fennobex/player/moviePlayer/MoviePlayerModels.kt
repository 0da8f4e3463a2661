/*
 * Groups the view models that carry what the player needs to play a title or a live event: stream
 * URLs, an optional kid, and ids tying playback to media, live event, date-time or grid program.
 * Playable media adds resume position, credits start, duration, subtitles and a type code. Two
 * throwables signal an unusable live event or grid.
 */
package com.fennobex.player.moviePlayer

class MoviePlayerModels {
    /**
     * shouldCheckConcurrency defaults to false; trailerURL, lastPosition, orderItemId and
     * transactionType are var and can change after construction.
     */
    class PlayableMediaViewModel(
        val id: Int,
        val type: PlayableMediaType,
        val title: String,
        val streamURL: String,
        var trailerURL: String?,
        val kid: String?,
        val creditsStart: Int?,
        var lastPosition: Int?,
        val duration: Int?,
        val subtitles: List<Subtitle>?,
        val shouldCheckConcurrency: Boolean = false,
        var orderItemId: Int?,
        var transactionType: Int?,
    ) {
        class Subtitle(
            val name: String,
            val language: String,
            val vttURL: String
        )
        
        /**
         * Raw values are distinct powers of two, and ALL (31) equals the sum of the five nonzero
         * values.
         */
        enum class PlayableMediaType(val rawValue: Int) {
            NONE(0),
            BOX(1),
            VOLUME(2),
            EPISODE(4),
            FILME(8),
            CLIP(16),
            ALL(31);
            
            companion object {
                /**
                 * Matches exact raw values only, so a combined 3 (BOX plus VOLUME) returns null.
                 */
                fun from(rawValue: Int): PlayableMediaType? {
                    return values().firstOrNull { it.rawValue == rawValue }
                }
            }
        }
    }
    
    class PlayableLiveEventViewModel(
        val id: Int,
        val title: String,
        val streamURL: String,
        val backupStreamURL: String? = null,
        val kid: String?,
        val liveDateTimeId: Int,
    )
    
    class PlayableLiveEventGridViewModel(
        val id: Int,
        val title: String,
        var streamURL: String,
        var backupStreamURL: String? = null,
        val kid: String?,
        val liveEventId: Int,
        val liveDateTimeId: Int,
        val liveGridId: Int?,
        val liveGridProgramId: Int?
    )
    
    class InvalidLiveEventException(): Throwable(message = "Invalid live event")
    
    class InvalidLiveEventGridException(): Throwable(message = "Invalid live event grid")
}
