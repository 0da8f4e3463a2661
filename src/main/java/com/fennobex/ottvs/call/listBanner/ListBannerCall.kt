/*
 * Requests the banners for one banner location. The id is put into the parameters even when it is
 * null. The reply's ListBannerResult unwraps into a Result code and a list of Banner models.
 */
package com.fennobex.ottvs.call.listBanner

import com.fennobex.ottvs.call.Call
import com.fennobex.ottvs.models.Banner
import com.google.gson.annotations.SerializedName

class ListBannerCall(bannerLocationId: Int?) : Call<ListBannerCall.ListBannerResponse>(ListBannerResponse::class.java) {
    override fun endpoint(): String = "/ListBanner"

    class ListBannerResult (
        @SerializedName("Result") var result: Int,
        @SerializedName("Banners") var banners: List<Banner>
    )

    class ListBannerResponse (
        @SerializedName("ListBannerResult") var listBannerResult: ListBannerResult
    )

    init {
        this.parameters["BannerLocationId"] = bannerLocationId
    }
}
