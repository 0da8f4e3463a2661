/*
 * Declares factories that build ExoPlayer MediaSources for HLS, DASH and progressive URIs; the
 * adaptive ones also take id, encryption and live flags (DASH also offline) and report failures
 * through errorHandler.
 */
package com.fennobex.externPlayer

import android.net.Uri
import com.google.android.exoplayer2.source.MediaSource

interface MediaSourceHelperInterface {
    fun createHLSMediaSource(
        uri: Uri,
        id: Int,
        encrypted: Boolean,
        liveStreaming: Boolean,
        errorHandler: (Error) -> Unit
    ): MediaSource

    fun createDASHMediaSource(
        uri: Uri,
        id: Int,
        encrypted: Boolean,
        liveStreaming: Boolean,
        offline: Boolean,
        errorHandler: (Error) -> Unit
    ): MediaSource

    fun createProgressiveMediaSource(
        uri: Uri
    ): MediaSource
}
