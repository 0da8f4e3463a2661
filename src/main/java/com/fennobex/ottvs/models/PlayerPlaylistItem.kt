/*
 * One playlist entry, which wraps a media read from the JSON key Movie.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class PlayerPlaylistItem(
    @SerializedName("Movie") val movie: Media?
)
