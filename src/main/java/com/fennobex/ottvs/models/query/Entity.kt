/*
 * Query.build sends each entity's rawValue as "EntityName", listing entities in declaration order.
 */
package com.fennobex.ottvs.models.query

enum class Entity(val rawValue: String) {
    CENSORINFO("Censure"),
    ACTORS("Actors"),
    DIRECTORS("Directors"),
    STUDIO("Studio"),
    DISTRIBUTOR("Distributor"),
    GENRES("Genres"),
    SUBTITLES("Subtitles"),
    PEOPLE("Person");
}
