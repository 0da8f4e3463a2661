/*
 * Pairs each image type with an integer id; the @SerializedName strings make Gson write the id as
 * a JSON string, for example LARGE as "-1", and read back only those strings.
 */
package com.fennobex.ottvs.models.query

import com.google.gson.annotations.SerializedName

enum class ImageTypes(val rawValue: Int) {
    /**
     * The annotation and rawValue hold the same id, so change both together.
     */
    @SerializedName("-3")
    SMALL(-3),
    @SerializedName("-2")
    MEDIUM(-2),
    @SerializedName("-1")
    LARGE(-1),
    @SerializedName("1010")
    EPISODE_SMALL(1010),
    @SerializedName("1011")
    EPISODE_MEDIUM(1011),
    @SerializedName("1012")
    EPISODE_LARGE(1012),
    @SerializedName("4001")
    BANNER(4001),
    @SerializedName("4003")
    SHOW_BANNER(4003),
    @SerializedName("5001")
    LANDSCAPE(5001),
    @SerializedName("9001")
    THUMB_PLAYPLUS(9001),
    @SerializedName("9002")
    DESTAQUE_PLAYPLUS(9002),
    @SerializedName("9011")
    THUMB_PLAYPLUS_MEDIUM(9011),
    @SerializedName("9012")
    THUMB_PLAYPLUS_SMALL(9012),
    @SerializedName("9013")
    THUMB_PLAYPLUS_EXTRA_LARGE(9013);
}
