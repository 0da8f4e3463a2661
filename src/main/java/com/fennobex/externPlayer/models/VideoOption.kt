package com.fennobex.externPlayer.models

/**
 * A video rendition of the current stream: its bitrate and its resolution in vertical lines
 * (Format.height).
 */
class VideoOption(val bitrate: Int, val resolution: Int)
