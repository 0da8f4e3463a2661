/*
 * Groups the plain data types used to start playback: a parameter bundle with client and device
 * ids, an on-demand or live item, and optional ad settings, plus enums for stream format, errors
 * and player status. The nested classes carry no behaviour, and only the stream URL and last
 * position can change after construction.
 */
package com.fennobex.externPlayer.models

import android.net.Uri

class PlayerModels {

    /**
     * Both playableMedia and playableLive default to null, and nothing here requires exactly one
     * of them to be set.
     */
    class PlayerParameters(
        val playerClientId: String,
        val userDeviceId: String,
        val playableMedia: PlayableMedia? = null,
        val playableLive: PlayableLive? = null,
        val vastSettings: VASTSettings? = null,
        val daiSettings: DAISettings? = null
    )

    class VASTSettings(
        val url: String
    )

    class DAISettings(
        val assetToken: String,
        val videoId: String? = null,
        val contentSourceId: String? = null
    )

    /**
     * playlistType defaults to DASH, as in PlayableLive; lastPosition is mutable so a resume point
     * can be stored on the same instance.
     */
    class PlayableMedia(
        val id: Int,
        val title: String,
        var streamURL: Uri,
        val playlistType: PlaylistType = PlaylistType.DASH,
        val creditStartsAt: Int? = null,
        var lastPosition: Int? = null,
        val duration: Int? = null,
        val encrypted: Boolean = false,
        val offline: Boolean = false,
        val subtitles: List<Subtitle>? = null
    )

    class PlayableLive(
        val id: Int,
        val title: String,
        var streamURL: Uri,
        val playlistType: PlaylistType = PlaylistType.DASH,
        val encrypted: Boolean = false
    )
    enum class PlaylistType {
        HLS,
        DASH,
        MPEG4_FILE
    }

    class Subtitle(
        val name: String,
        val language: String,
        val subtitleURL: String
    )

    enum class Error {
        UNKNOWN_ERROR,
        INVALID_PARAMETERS,
        MISSING_MEDIA_SOURCE_HELPER,
        PLAYBACK_STALLED
    }

    enum class PlayerStatus {
        UNKNOWN,
        READY,
        IDLE,
        BUFFERING,
        ENDED
    }
}
