/*
 * Gson model of one grid entry, whose start and end times are parsed on demand from its string
 * fields.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class LiveGrid(
    @SerializedName("Id") val id: Int,
    @SerializedName("Name") val name: String?,
    @SerializedName("LiveEventId") val liveEventId: Int?,
    @SerializedName("LiveDateTimeId") val liveDateTimeId: Int?,
    @SerializedName("LiveGridProgramId") val liveGridProgramId: Int?,
    @SerializedName("Status") val status: String?,
    @SerializedName("imgUrlB") val imgURLB: String?,
    @SerializedName("imgUrlT") val imgURLT: String?,
    @SerializedName("CurrentDate") val currentDate: String?,
    @SerializedName("CurrentDateString") val currentDateString: String?,
    @SerializedName("Date") val date: String?,
    @SerializedName("DateString") val dateString: String?,
    @SerializedName("Duration") val duration: String?,
    @SerializedName("DurationString") val durationString: String?,
    @SerializedName("EndTime") val endTime: String?,
    @SerializedName("EndTimeString") val endTimeString: String?,
    @SerializedName("HourInit") val hourInit: String?,
    @SerializedName("HourInitString") val hourInitString: String?
) {
    /**
     * The start comes from currentDateString, not from date or hourInit, and is null when that
     * string is absent.
     */
    @Throws(ParseException::class)
    fun startDate(): Date? {
        return currentDateString?.let {
            // A new formatter on each call keeps no formatter state between calls; text that does
            // not follow this pattern makes parse throw ParseException.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            // Without this zone, the strings would be read in the device's default zone, which
            // would shift every instant.
            format.timeZone = TimeZone.getTimeZone("America/Sao_Paulo")
            format.parse(it)
        }
    }

    @Throws(ParseException::class)
    fun endDate(): Date? {
        // Uses the same parsing as startDate, applied to endTimeString.
        return endTimeString?.let {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            format.timeZone = TimeZone.getTimeZone("America/Sao_Paulo")
            format.parse(it)
        }
    }
}
