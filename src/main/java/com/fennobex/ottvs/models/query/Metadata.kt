/*
 * Lists metadata property strings; CENSOR_INFO through GENRES share their strings with the
 * matching Entity constants, and COLOUR goes out as "Color".
 */
package com.fennobex.ottvs.models.query

enum class Metadata(val rawValue: String) {
    YEAR("Year"),
    COUNTRY("Country"),
    DESCRIPTION("Description"),
    SYNOPSIS("Synopsis"),
    CENSOR_INFO("Censure"),
    ACTORS("Actors"),
    DIRECTORS("Directors"),
    STUDIO("Studio"),
    DISTRIBUTOR("Distributor"),
    GENRES("Genres"),
    ORIGINAL_AUDIO("OriginalAudio"),
    COLOUR("Color"),
    ORIGINAL_NAME("OriginalName"),
    RELEASE_DATE("ReleaseDate"),
    TRAILER_URL("TrailerUrl"),
    UNIQUE_URL("UniqueUrl"),
    AVERAGE_RATING("AverageRating"),
    IS_CINEMA("IsCinema");
}
