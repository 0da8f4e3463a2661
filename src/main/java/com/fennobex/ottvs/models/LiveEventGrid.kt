/*
 * Gson model of a live event's program grid, with helpers that compare each LiveGrid's parsed
 * times against the current clock.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.util.Date

class LiveEventGrid(
    @SerializedName("Id") val id: Int,
    @SerializedName("Name") val name: String?,
    @SerializedName("Price") val price: Int?,
    @SerializedName("urlDash") val urlDash: String?,
    @SerializedName("urlHLS") val urlHLS: String?,
    @SerializedName("urlHLSBackup") val urlHLSBackup: String?,
    @SerializedName("urlHLSDRM") val urlHLSDRM: String?,
    @SerializedName("urlSmooth") val urlSmooth: String?,
    @SerializedName("KeyId") val keyId: String?,
    @SerializedName("LiveGridList") val liveGridList: List<LiveGrid>?
) {
    @Throws(ParseException::class)
    fun futureLiveGrids(): List<LiveGrid> {
        val now = Date()
        return liveGridList?.filter {
            // Grids with no end string are dropped, a null list yields an empty list, and a
            // malformed date throws ParseException.
            it.endDate()?.let { end -> end.time > now.time } ?: false
        } ?: emptyList()
    }

    @Throws(ParseException::class)
    fun currentLiveGrid(): LiveGrid? {
        val now = Date()
        return liveGridList?.find {
            // Both bounds are strict, so a grid starting or ending exactly now is not current; the
            // first match in list order wins.
            it.startDate() != null && it.endDate() != null && it.startDate()!! < now && it.endDate()!! > now
        }
    }
}
