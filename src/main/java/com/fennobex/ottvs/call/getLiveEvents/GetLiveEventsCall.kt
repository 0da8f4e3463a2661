/*
 * Asks "/GetLiveEvents" for live events in a date range, sending the dates as minute-precision
 * strings inside a nested "criteria" map; the reply carries the events, their countries and a
 * result code.
 */
package com.fennobex.ottvs.call.getLiveEvents

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.LiveEvent
import com.fennobex.ottvs.models.LiveEventCountry
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class GetLiveEventsCall(startDate: Date, endDate: Date?): Call<GetLiveEventsCall.GetLiveEventsResponse>(GetLiveEventsResponse::class.java) {
    init {
        val map = HashMap<String,Any>()
        map["dateStart"] = formatDate(startDate)
        // A null endDate leaves "dateEnd" out of the criteria map entirely, so only the start
        // bound is sent.
        endDate?.let {
            map["dateEnd"] = formatDate(endDate)
        }

        parameters["criteria"] = map
    }

    /**
     * Renders the instant as wall-clock time in the America/Sao_Paulo zone and drops seconds, so
     * 10:15:59 there becomes "T10:15". A new formatter on each call means no SimpleDateFormat
     * instance is shared between calls.
     */
    private fun formatDate(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm")
        sdf.timeZone = TimeZone.getTimeZone("America/Sao_Paulo")
        return sdf.format(date)
    }

    override fun endpoint(): String {
        return "/GetLiveEvents"
    }

    class GetLiveEventsResponse {
        @SerializedName("GetLiveEventsResult")
        var getLiveEventsResult: GetLiveEventsResult? = null
    }

    class GetLiveEventsResult {
        @SerializedName("liveEvents")
        var liveEvents: List<LiveEvent>? = null
        @SerializedName("countries")
        var countries: List<LiveEventCountry>? = null
        @SerializedName("Result")
        var result: Int? = null
    }
}
