/*
 * Names the options a Query accepts: Query.build copies each set option into the "Options" map
 * keyed by rawValue, so two constants with one string would overwrite each other.
 */
package com.fennobex.ottvs.models.query

enum class Options(val rawValue: String) {
    CHILDRECORDSPERPAGE("ChildRecordsPerPage"),
    CHILDPAGENUMBER("ChildPageNumber"),
    /**
     * Several rawValues keep the "Itens" spelling and differ from the constant names, so compare
     * against rawValue when checking what is sent.
     */
    WITHNULLPRICE("IncludeNullPriceItens"),
    INCLUDE_CINEMA_ITEMS("IncludeCinemaItens"),
    WITHOUTPREORDER("ExcludePreOrderItens"),
    BOXBEHAVIOUR("BoxBehavior"),
    RECORDSPERPAGE("RecordsPerPage"),
    PAGENUMBER("PageNumber"),
    SORTCRITERIA("SortCriteria"),
    SORTORDER("SortOrder"),
    LISTID("ListId"),
    ONLYSVOD("OnlySVODItens"),
    ONLYTVOD("OnlyTVODItens"),
    ONLYFREE("OnlyFreeItens"),
    ONLYENABLED("OnlyEnabledItens"),
    WITHPLAYINFO("IncludePlayInfo"),
    FILLPARENT("FillParent"),
    USERID("UserId"),
    PROFILEID("ProfileId"),
    GROUPOPTIONS("GroupOptions"),
    DEVICEID("DeviceId"),
    CURRENTDEVICEID("CurrentDeviceId"),
    IGNOREDEVICE("IgnoreDeviceRegistration"),
    GROUPITEMSOPTIONS("GroupItemsOptions"),
    IMAGETYPES("ImageTypeIds"),
    LISTTYPE("ListingType"),
    TRANSACTIONS("TransactionTypes"),
    APPLEPRICING("UseApplePriceBRL"),
    FILLSIBLINGS("FillSiblings"),
    FILLNIBLINGS("FillSiblingsChilds"),
    ADDSIBLINGS("IncludeEpisodeSiblings"),
    SVODDISABLED("IncludeSVODDisabledItens"),
    /**
     * This string also appears in Criteria; the two sit in separate maps of the built query.
     */
    HASRESTRICTCONTENTPLAN("HasRestrictContentPlan"),
    USERPLANBITWISE("UserPlanBitwise");
}
