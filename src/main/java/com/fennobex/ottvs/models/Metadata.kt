/*
 * Metadata holds the descriptive details of a media item, read by Gson from the keys named in
 * SerializedName. People are Subject objects, while genre names and the age rating sit in the
 * small nested Genre and Censure classes, so callers reach an age through censure?.age.
 */
package com.fennobex.ottvs.models

import com.google.gson.annotations.SerializedName

class Metadata(
    @SerializedName("UniqueUrl") val uniqueUrl: String?,
    @SerializedName("Country") val country: String?,
    @SerializedName("Synopsis") val synopsis: String?,
    @SerializedName("Description") val description: String?,
    @SerializedName("TrailerUrl") val trailerUrl: String?,
    @SerializedName("Year") val year: Int?,
    @SerializedName("Actors") val actors: List<Subject>?,
    @SerializedName("Directors") val directors: List<Subject>?,
    @SerializedName("Distributor") val distributor: Subject?,
    @SerializedName("Censure") val censure: Censure?,
    @SerializedName("Genres") val genres: List<Genre>?,
    @SerializedName("AverageRating") val averageRating: Double?,
    @SerializedName("IsCinema") val isCinema: Boolean
) {
    class Genre (
        @SerializedName("Name") val name: String?,
    )

    /**
     * Censure carries only the age, which stays null when the key is missing.
     */
    class Censure (
        @SerializedName("Age") val age: Int?,
    )
}
