/*
 * Builds a /GetHistory request for one user as a structured Query rather than flat parameters. At
 * construction, init encrypts the user id, passes its hex form to query(), and replaces the
 * inherited parameters with the built query. The request type makes two differences: MY_VIDEOS
 * asks for transaction types 1 and 2 and sets IGNOREDEVICE to true, while RECENTS sends an empty
 * transaction list and false.
 */
package com.fennobex.ottvs.call.getHistory

import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.HistoryItem
import com.fennobex.ottvs.models.query.Criteria
import com.fennobex.ottvs.models.query.Entity
import com.fennobex.ottvs.models.query.EntityField
import com.fennobex.ottvs.models.query.FileInfo
import com.fennobex.ottvs.models.query.Group
import com.fennobex.ottvs.models.query.ImageTypes
import com.fennobex.ottvs.models.query.Images
import com.fennobex.ottvs.models.query.Metadata
import com.fennobex.ottvs.models.query.Options
import com.fennobex.ottvs.models.query.PlayDetails
import com.fennobex.ottvs.models.query.Price
import com.fennobex.ottvs.models.query.Query
import com.fennobex.ottvs.models.query.SeriesInfo
import com.fennobex.ottvs.models.query.Smooth
import com.google.gson.annotations.SerializedName

class GetHistoryCall constructor(
    val userId: Int,
    val type: RequestType,
    val deviceIdentifier: String,
)
    : Call<GetHistoryCall.GetHistoryResponse>(GetHistoryResponse::class.java) {

    /**
     * query() tests only for RECENTS, so MY_VIDEOS and any constant added here take the my-videos
     * branch.
     */
    enum class RequestType {
        MY_VIDEOS,
        RECENTS
    }

    class GetHistoryResponse {
        @SerializedName("GetHistoryResult")
        var getHistoryResult: GetHistoryResult? = null
    }

    class GetHistoryResult {
        @SerializedName("Result")
        var result: Int? = null
        @SerializedName("History")
        var history: List<HistoryItem>? = null
    }

    override fun endpoint(): String {
        return "/GetHistory"
    }

    /**
     * Builds a new Query on each call from the encrypted id and the constructor's type and
     * deviceIdentifier. It does not touch parameters.
     */
    fun query(encUserId: String): Query {

        // Fixed at 0 and sent as the MEDIATYPE criterion for both request types.
        val passbackMediaSeries = 0
        // For RECENTS this stays empty, so TRANSACTIONS is still sent, as an empty array.
        var transactionTypes = arrayOf<Int>()

        // Transaction types 1 and 2 are only requested for "my videos"
        if (type != RequestType.RECENTS) {
            // plus returns a new array each time, which is why the var is reassigned; the result
            // is [1, 2].
            transactionTypes = transactionTypes.plus(1)
                .plus(2)
        }

        // MY_VIDEOS gives true and RECENTS gives false. The flag is sent as the IGNOREDEVICE
        // option next to CURRENTDEVICEID.
        val ignoreDevice = type != RequestType.RECENTS

        val query = Query()
        // The user is identified only by the hex-encoded encrypted id, never by the plain userId.
        query.addCriteria(
                hashMapOf(
                    Criteria.USERID to encUserId,
                    Criteria.MEDIATYPE to passbackMediaSeries,
                )
            )
        // Each entity maps to the names of the fields to return, given as the rawValue strings of
        // EntityField.
        query.addEntities(
                hashMapOf(
                    Entity.SUBTITLES to arrayOf(
                        EntityField.URL_SRT.rawValue,
                        EntityField.URL_VTT.rawValue,
                        EntityField.NAME.rawValue,
                        EntityField.CODE.rawValue
                    ),
                    Entity.CENSORINFO   to arrayOf(
                        EntityField.AGE.rawValue,
                        EntityField.DESCRIPTION.rawValue
                    ),
                    Entity.GENRES   to arrayOf(
                        EntityField.NAME.rawValue,
                        EntityField.IS_MAIN.rawValue
                    )
                )
            )
        // Groups take literal field-name strings. MEDIA gets an empty array, so it is listed with
        // no named fields.
        query.addGroups(
                hashMapOf(
                    Group.MEDIA  to arrayOf<String>(),
                    Group.PLAYINFO  to arrayOf("LastPosition"),
                    Group.ACQUIRED  to arrayOf("MachineId"),
                    Group.LICENSE  to arrayOf("RestrictDownload","Message","Action")
                )
            )
        // Media groups choose the per-item fields for each history entry, again as enum rawValue
        // strings.
        query.addMediaGroups(
                hashMapOf(
                    Group.SERIESINFO	 to arrayOf(
                        SeriesInfo.EPISODE_NAME.rawValue
                    ),
                    Group.PLAYDETAILS  to arrayOf(
                        PlayDetails.PLAY_STATUS.rawValue
                    ),
                    Group.METADATA   to arrayOf(
                        Metadata.UNIQUE_URL.rawValue,
                        Metadata.SYNOPSIS.rawValue,
                        Metadata.DESCRIPTION.rawValue,
                        Metadata.CENSOR_INFO.rawValue,
                        Metadata.COUNTRY.rawValue,
                        Metadata.GENRES.rawValue,
                        Metadata.YEAR.rawValue
                    ),
                    Group.FILEINFO  to arrayOf(
                        FileInfo.CREDIT_TIMESTAMP.rawValue,
                        FileInfo.SUBTITLES.rawValue,
                        FileInfo.DURATION.rawValue
                    ),
                    Group.SMOOTH   to arrayOf(
                        Smooth.TIME_FRAME_URL.rawValue,
                        Smooth.TIME_FRAME_DISTANCE.rawValue,
                        Smooth.KID.rawValue,
                        Smooth.DASH_STREAMING_URL.rawValue
                    ),
                    Group.IMAGES	 to arrayOf(
                        Images.TYPE_ID.rawValue,
                        Images.URL.rawValue
                    ),
                    Group.PRICE    to arrayOf(
                        Price.PURCHASE_PRICE.rawValue,
                        Price.SVOD_PRICE.rawValue,
                        Price.FREE_PRICE.rawValue,
                        Price.RENT_PRICE.rawValue
                    ),
                )
            )
        // Paging is fixed at page 0 with 100 records per page, sorted by Date in descending order.
        // No other page is requested here.
        query.addOptions(
                hashMapOf(
                    Options.CURRENTDEVICEID to deviceIdentifier,
                    Options.GROUPITEMSOPTIONS to "GroupWithEpisodes",
                    Options.GROUPOPTIONS to "GroupByAvailability",
                    Options.IGNOREDEVICE to ignoreDevice,
                    Options.IMAGETYPES to arrayOf(
                        ImageTypes.BANNER.rawValue,
                        ImageTypes.EPISODE_LARGE.rawValue,
                        ImageTypes.LARGE.rawValue,
                        ImageTypes.THUMB_PLAYPLUS.rawValue,
                        ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue
                    ),
                    Options.PAGENUMBER to 0,
                    Options.RECORDSPERPAGE to 100,
                    Options.SORTCRITERIA to "Date",
                    Options.SORTORDER to "Desc",
                    Options.TRANSACTIONS to transactionTypes
                )
            )
        return query

    }

    /**
     * Runs after the superclass constructor and replaces parameters with the built query rather
     * than adding to it.
     */
    init {
        val crypto = EncriptaCrypto()
        // The !! throws NullPointerException if byteArrayToHex returns null, so construction fails
        // instead of sending a request without a user.
        val encUserId = crypto.byteArrayToHex(crypto.encrypt(userId.toString()))!!
        parameters = query(encUserId).build()
    }

}
