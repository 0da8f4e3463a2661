package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

/**
 * Keys as in query.SeriesInfo.
 */
class SerieInfo(
    @SerializedName("SerieName") val serieName: String?,
    @SerializedName("SeasonName") val seasonName: String?,
    @SerializedName("EpisodeName") val episodeName: String?
)
