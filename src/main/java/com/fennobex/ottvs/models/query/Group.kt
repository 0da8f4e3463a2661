/*
 * Query.build sends each group's rawValue as "GroupName" for both Groups and MediaGroups, ordering
 * the items by declaration order.
 */
package com.fennobex.ottvs.models.query

enum class Group(val rawValue: String) {
    SERIESINFO("SerieInfo"),
    METADATA("Metadata"),
    FILEINFO("FileInfo"),
    SMOOTH("Smooth"),
    IMAGES("Images"),
    PLAYDETAILS("PlayDetails"),
    PRICE("Price"),
    MEDIA("Media"),
    LICENSE("License"),
    PAYMENT("Payment"),
    PLAYINFO("PlayInfo"),
    ACQUIRED("Acquireds");
}
