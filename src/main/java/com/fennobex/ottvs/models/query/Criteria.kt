/*
 * Lists the criteria a Query can filter by: Query.build writes each criterion under its rawValue
 * inside the "Criteria" map, so the output carries the string, not the constant name.
 */
package com.fennobex.ottvs.models.query

enum class Criteria(val rawValue: String) {
    MEDIAID("MediaId"),
    MEDIAIDS("MediasId"),
    GENREIDS("GenresId"),
    AGERATINGIDS("AgeRatingIds"),
    MEDIATYPE("MediaType"),
    /**
     * A rawValue need not echo its constant name; TYPE goes out as "PersonType".
     */
    TYPE("PersonType"),
    NAME("Name"),
    FIRSTLETTER("BeginningLetter"),
    ISRELEASED("IsReleased"),
    USERID("EncUserId"),
    PROFILEID("EncProfileId"),
    SECTIONID("SectionId"),
    PURCHASESTARTDATE("PurchaseStartDate"),
    PURCHASEENDDATE("PurchaseEndDate"),
    ONLYAVAILABLE("OnlyAvailable"),
    RELATEDID("RelatedMediaId"),
    CATEGORY("CategoryId"),
    CATEGORIESIDS("CategoriesIds"),
    ACTOR("Actor"),
    DIRECTOR("Director"),
    UNIQUENAME("UniqueName"),
    ORIGINALNAME("OriginalName"),
    ISKIDS("IsKids"),
    HASRESTRICTCONTENTPLAN("HasRestrictContentPlan");
}
