/*
 * Builds a request for the section list and adds each filter parameter only when it applies. The
 * reply's ListSectionResult maps to a Result code and a list of Section models.
 */
package com.fennobex.ottvs.call.listSection

import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.Section
import com.google.gson.annotations.SerializedName

class ListSectionCall(sectionLocationId: Int?, isKids: Boolean?) : Call<ListSectionCall.ListSectionResponse>(ListSectionResponse::class.java) {
    override fun endpoint(): String = "/ListSection"

    class ListSectionResult (
        @SerializedName("Result") var result: Int,
        @SerializedName("Sections") var sections: List<Section>
    )

    class ListSectionResponse (
        @SerializedName("ListSectionResult") var listSectionResult: ListSectionResult
    )

    init {
        /**
         * The location filter is dropped whenever the ticket is LOOKE, even if a location id was
         * passed.
         */
        if (OTTVS.authenticationTicket != OTTVS.AuthenticationTicket.LOOKE && sectionLocationId != null) {
            this.parameters["SectionLocationId"] = sectionLocationId
        }
        if (isKids != null) {
            this.parameters["IsKids"] = isKids
        }
        /**
         * Comparing with true leaves this parameter out when the flag is null or false.
         */
        if (OTTVS.hasSubscriptionRestrict == true) {
            this.parameters["HasRestrictContentPlan"] = true
        }
    }
}
