/*
 * Names series fields; SERIES_NAME goes out as "SerieName".
 */
package com.fennobex.ottvs.models.query

enum class SeriesInfo(val rawValue: String) {
    SERIES_NAME("SerieName"),
    SEASON_NAME("SeasonName"),
    EPISODE_NAME("EpisodeName"),
    POSITION("Position");
}
