/*
 * Builds the Query objects that MediaRemoteWorker uses for media lookups: a home section page, one
 * media's details, preview or playable data, a parent's children, related media, a distributor
 * lookup, watch-later and favourite lists, and text search. Each builder creates a new Query and
 * fills it in order: criteria, then options for paging, sorting, image types and filters, then
 * entities and groups that pick the returned fields. Every builder sets MEDIATYPE, to 31 unless a
 * caller passes a type. Several builders read shared state in OTTVS: currentProfile adds an ISKIDS
 * criterion, and authenticationTicket switches box behaviour for PLAYPLUS. Variants named
 * cacheable leave out the profile and device options, and the nonCacheable detail variant requests
 * only play details.
 */
package com.fennobex.encriptaWorkers.media

import com.fennobex.ottvs.OTTVS
import com.fennobex.ottvs.models.query.Criteria
import com.fennobex.ottvs.models.query.Entity
import com.fennobex.ottvs.models.query.EntityField
import com.fennobex.ottvs.models.query.FileInfo
import com.fennobex.ottvs.models.query.Group
import com.fennobex.ottvs.models.query.ImageTypes
import com.fennobex.ottvs.models.query.Images
import com.fennobex.ottvs.models.query.Metadata
import com.fennobex.ottvs.models.query.Options
import com.fennobex.ottvs.models.query.PlayDetails
import com.fennobex.ottvs.models.query.Price
import com.fennobex.ottvs.models.query.Query
import com.fennobex.ottvs.models.query.SeriesInfo
import com.fennobex.ottvs.models.query.Smooth
import java.security.InvalidParameterException

/**
 * Constrói uma query que traz as primeiras [perPage] mídias dentro de uma "home section" (baseado no ID) na [pageNumber] página.
 *
 * @param sectionId ID da home section para qual queremos filtrar mídias
 * @param pageNumber página de mídias a serem retornadas
 * @param perPage número de mídias a serem retornadas por página.
 */
internal fun MediaRemoteWorker.mediaOfSectionQuery(sectionId: Int, pageNumber: Int, perPage: Int): Query {
    val query = Query()

    // Section id and the fixed MEDIATYPE 31 go in one criteria map, so both are always present
    // together; the section id has no null case because the parameter is a non-null Int.
    val criteria = hashMapOf<Criteria, Any>(
            Criteria.SECTIONID to sectionId,
            Criteria.MEDIATYPE to 31
    )
    query.addCriteria(criteria)
    // The safe call makes a missing profile behave like a non-kids profile: null == true is false,
    // so ISKIDS is only added when a current profile exists and reports isKids as true, never sent
    // as false.
    if (OTTVS.currentProfile?.isKids == true) {
        query.addCriteria(hashMapOf(Criteria.ISKIDS to true))
    }

    // Paging comes straight from the caller, for example pageNumber 2 and perPage 20 go out as
    // PAGENUMBER 2 and RECORDSPERPAGE 20. ONLYENABLED is fixed to true here, so this builder has
    // no way to include disabled media.
    query.addOptions(
            hashMapOf(
                    Options.BOXBEHAVIOUR to "Group",
                    Options.PAGENUMBER to pageNumber,
                    Options.RECORDSPERPAGE to perPage,
                    Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue, ImageTypes.EPISODE_LARGE.rawValue,
                                                  ImageTypes.LANDSCAPE.rawValue),
                    Options.ONLYENABLED to true,
                    Options.APPLEPRICING to false,
                    Options.ONLYSVOD to false,
                    Options.FILLSIBLINGS to false,
                    Options.FILLNIBLINGS to false,
                    Options.SORTORDER to "DESC",
                    Options.SORTCRITERIA to "None"
            )
    )

    // The override passes BOXBEHAVIOUR a second time after the Group value above. It depends on
    // addOptions letting the later value for the same key win, so this call must stay after the
    // main options call.
    if (OTTVS.authenticationTicket == OTTVS.AuthenticationTicket.PLAYPLUS) {
        // PlayPlus: força o comportamento SingleList
        query.addOptions(hashMapOf(Options.BOXBEHAVIOUR to "SingleList"))
    }
    // Unlike the other builders, these field names are literal strings rather than enum rawValues,
    // so changing an Images, SeriesInfo, Price, Metadata or Smooth value does not change what this
    // query asks for.
    query.addGroups(
            hashMapOf(Group.IMAGES to arrayOf("Url", "TypeId"),
                      Group.SERIESINFO to arrayOf("EpisodeName", "SerieName", "SeasonName"),
                      Group.PRICE to arrayOf("PurchasePrice", "SVODPrice", "RentPrice", "FreePrice"),
                      Group.METADATA to arrayOf("UniqueUrl"),
                      Group.SMOOTH to arrayOf("TimeFrameUrl"))
    )
    return query
}

/**
 * Constrói uma query que traz os detalhes de uma mídia baseado em seu Id ou UniqueName.
 *
 * @param mediaId Identificador da mídia, é obrigatório que pelo menos um deles esteja não-nulo. Caso contrário
 * uma exceção [InvalidParameterException] será lançada.
 *
 * @param uniqueName Identificador da mídia, é obrigatório que pelo menos um deles esteja não-nulo. Caso contrário
 * uma exceção [InvalidParameterException] será lançada.
 *
 * @param includeDisabled Se true, a opção [Options.ONLYENABLED] será setada para false e [Options.WITHNULLPRICE]
 * para true, caso contrário o inverso.
 * @see Options
 *
 * @param userId Se não-nulo, as opções [Options.USERID] serão setados com o parâmetro passado.
 * @see Options
 *
 * @param deviceId Se não-nulo, as opções [Options.DEVICEID] serão setados para esse parâmetro
 * e [Options.WITHPLAYINFO] também será setado para true.
 * @see Options
 */
internal fun MediaRemoteWorker.mediaDetailQuery(
        mediaId: Int?,
        uniqueName: String?,
        includeDisabled: Boolean,
        userId: Int?,
        profileId: String?,
        deviceId: String?
): Query {
    val query = Query()

    // The map is typed as Criteria to Any on purpose: inferred from the Int 31 alone it would be a
    // HashMap of Int values, and the String uniqueName put below would not compile.
    val criteria = hashMapOf<Criteria, Any>(Criteria.MEDIATYPE to 31)
    // mediaId takes precedence: with mediaId 10 and uniqueName "x", only MEDIAID 10 is sent and
    // uniqueName is ignored. uniqueName is used only when mediaId is null.
    if (mediaId != null) {
        criteria[Criteria.MEDIAID] = mediaId
    } else if (uniqueName != null) {
        criteria[Criteria.UNIQUENAME] = uniqueName
    } else {
        // Thrown before any criteria or options are added, so a call with both identifiers null
        // leaves nothing behind; the Query created above is simply discarded.
        throw InvalidParameterException()
    }
    query.addCriteria(criteria)

    // includeDisabled drives two options in opposite directions: true gives ONLYENABLED false and
    // WITHNULLPRICE true, false gives ONLYENABLED true and WITHNULLPRICE false. PAGENUMBER 0 with
    // RECORDSPERPAGE 50 is the fixed page used for this single-media lookup.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "Group",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 50,
                      Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue, ImageTypes.BANNER.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue),
                      Options.ONLYENABLED to !includeDisabled,
                      Options.APPLEPRICING to false,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.SORTORDER to "DESC",
                      Options.SORTCRITERIA to "None",
                      Options.INCLUDE_CINEMA_ITEMS to true,
                      Options.WITHNULLPRICE to includeDisabled)
    )

    // Both options come from the one deviceId check: with a non-null deviceId, DEVICEID and
    // WITHPLAYINFO true are added together. With a null deviceId, WITHPLAYINFO is left out
    // entirely rather than set to false.
    if (deviceId != null) {
        query.addOptions(
                hashMapOf(Options.DEVICEID to deviceId, Options.WITHPLAYINFO to true)
        )
    }

    // USERID is added only for a non-null userId; a null userId leaves the option absent, not
    // zero.
    if (userId != null) {
        query.addOptions(
                hashMapOf(Options.USERID to userId)
        )
    }

    // profileId is checked independently of userId, so any mix of the two can be sent, including a
    // profile without a user.
    if (profileId != null) {
        query.addOptions(
                hashMapOf(Options.PROFILEID to profileId)
        )
    }

    // Subtitles are requested as an entity with four fields; mediaPreviewQuery asks this entity
    // only for its name, so changes here do not carry over there.
    query.addEntities(
            hashMapOf(Entity.SUBTITLES to arrayOf(EntityField.URL_SRT.rawValue,
                                                  EntityField.URL_VTT.rawValue,
                                                  EntityField.NAME.rawValue,
                                                  EntityField.CODE.rawValue))
    )

    // This group set equals the groups of cacheableMediaDetailQuery plus the PLAYDETAILS group
    // that nonCacheableMediaDetailQuery requests alone. Keep the three lists in step when adding
    // or removing a field.
    query.addGroups(hashMapOf(
            Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
            Group.SERIESINFO to arrayOf(SeriesInfo.EPISODE_NAME.rawValue, SeriesInfo.POSITION.rawValue),
            Group.SMOOTH to arrayOf(Smooth.DASH_STREAMING_URL.rawValue, Smooth.TIME_FRAME_URL.rawValue,
                                    Smooth.TIME_FRAME_DISTANCE.rawValue),
            Group.PRICE to
                    arrayOf(Price.PURCHASE_PRICE.rawValue,
                            Price.SVOD_PRICE.rawValue,
                            Price.RENT_PRICE.rawValue,
                            Price.FREE_PRICE.rawValue),
            Group.FILEINFO to arrayOf(
                    FileInfo.NO_DOWNLOAD_RENTAL.rawValue,
                    FileInfo.NO_DOWNLOAD_SVOD.rawValue,
                    FileInfo.NO_DOWNLOAD_PURCHASE.rawValue,
                    FileInfo.GEOBLOCK.rawValue,
                    FileInfo.SUBTITLES.rawValue,
                    FileInfo.DUB_SUB.rawValue,
                    FileInfo.AUDIOS.rawValue,
                    FileInfo.DURATION.rawValue,
                    FileInfo.CREDIT_TIMESTAMP.rawValue,
                    FileInfo.DEFINITION.rawValue
            ),
            Group.METADATA to
                    arrayOf(Metadata.UNIQUE_URL.rawValue,
                            Metadata.DISTRIBUTOR.rawValue,
                            Metadata.GENRES.rawValue,
                            Metadata.YEAR.rawValue,
                            Metadata.AVERAGE_RATING.rawValue,
                            Metadata.ACTORS.rawValue,
                            Metadata.COUNTRY.rawValue,
                            Metadata.CENSOR_INFO.rawValue,
                            Metadata.DIRECTORS.rawValue,
                            Metadata.SYNOPSIS.rawValue,
                            Metadata.DESCRIPTION.rawValue,
                            Metadata.TRAILER_URL.rawValue,
                            Metadata.IS_CINEMA.rawValue),
            Group.PLAYDETAILS to arrayOf(PlayDetails.LAST_POSITION.rawValue, PlayDetails.PLAY_STATUS.rawValue)
    ))

    return query
}

/**
 * Builds the media detail query without profileId or deviceId, and without the PLAYDETAILS group
 * or the DEVICEID, WITHPLAYINFO and PROFILEID options. It reads no OTTVS state, so its result
 * depends only on the four arguments. As in mediaDetailQuery, mediaId wins over uniqueName, and
 * InvalidParameterException is thrown when both are null.
 */
fun MediaRemoteWorker.cacheableMediaDetailQuery(
        mediaId: Int?,
        uniqueName: String?,
        includeDisabled: Boolean,
        userId: Int?
): Query {
    val query = Query()

    val criteria = hashMapOf<Criteria, Any>(Criteria.MEDIATYPE to 31)
    if (mediaId != null) {
        criteria[Criteria.MEDIAID] = mediaId
    } else if (uniqueName != null) {
        criteria[Criteria.UNIQUENAME] = uniqueName
    } else {
        throw InvalidParameterException()
    }
    query.addCriteria(criteria)

    // Same base options as mediaDetailQuery, built from includeDisabled the same way, so a detail
    // fetched through this variant is filtered like one fetched through mediaDetailQuery.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "Group",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 50,
                      Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue, ImageTypes.BANNER.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue),
                      Options.ONLYENABLED to !includeDisabled,
                      Options.APPLEPRICING to false,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.SORTORDER to "DESC",
                      Options.SORTCRITERIA to "None",
                      Options.INCLUDE_CINEMA_ITEMS to true,
                      Options.WITHNULLPRICE to includeDisabled)
    )

    // userId is still accepted here, so two calls for the same media with different users build
    // different queries.
    if (userId != null) {
        query.addOptions(
                hashMapOf(Options.USERID to userId)
        )
    }

    query.addEntities(
            hashMapOf(
                    Entity.SUBTITLES to
                            arrayOf(EntityField.URL_SRT.rawValue,
                                    EntityField.URL_VTT.rawValue,
                                    EntityField.NAME.rawValue,
                                    EntityField.CODE.rawValue)
            )
    )

    // Same fields as the mediaDetailQuery groups minus PLAYDETAILS; the play position and status
    // are left to nonCacheableMediaDetailQuery.
    query.addGroups(
            hashMapOf(
                    Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                    Group.SERIESINFO to arrayOf(SeriesInfo.EPISODE_NAME.rawValue, SeriesInfo.POSITION.rawValue),
                    Group.SMOOTH to arrayOf(Smooth.DASH_STREAMING_URL.rawValue, Smooth.TIME_FRAME_URL.rawValue,
                                            Smooth.TIME_FRAME_DISTANCE.rawValue),
                    Group.PRICE to
                            arrayOf(Price.PURCHASE_PRICE.rawValue,
                                    Price.SVOD_PRICE.rawValue,
                                    Price.RENT_PRICE.rawValue,
                                    Price.FREE_PRICE.rawValue),
                    Group.FILEINFO to arrayOf(
                            FileInfo.NO_DOWNLOAD_RENTAL.rawValue,
                            FileInfo.NO_DOWNLOAD_SVOD.rawValue,
                            FileInfo.NO_DOWNLOAD_PURCHASE.rawValue,
                            FileInfo.GEOBLOCK.rawValue,
                            FileInfo.SUBTITLES.rawValue,
                            FileInfo.DUB_SUB.rawValue,
                            FileInfo.AUDIOS.rawValue,
                            FileInfo.DURATION.rawValue,
                            FileInfo.CREDIT_TIMESTAMP.rawValue,
                            FileInfo.DEFINITION.rawValue
                    ),
                    Group.METADATA to
                            arrayOf(Metadata.UNIQUE_URL.rawValue,
                                    Metadata.DISTRIBUTOR.rawValue,
                                    Metadata.GENRES.rawValue,
                                    Metadata.YEAR.rawValue,
                                    Metadata.AVERAGE_RATING.rawValue,
                                    Metadata.ACTORS.rawValue,
                                    Metadata.COUNTRY.rawValue,
                                    Metadata.CENSOR_INFO.rawValue,
                                    Metadata.DIRECTORS.rawValue,
                                    Metadata.SYNOPSIS.rawValue,
                                    Metadata.DESCRIPTION.rawValue,
                                    Metadata.TRAILER_URL.rawValue,
                                    Metadata.IS_CINEMA.rawValue)
                    )
    )

    return query
}

/**
 * Builds the per-user, per-device part of a media detail request: the same criteria and options as
 * mediaDetailQuery, including deviceId, userId and profileId, but with no subtitle entity and only
 * the PLAYDETAILS group. The id rules match mediaDetailQuery, and both identifiers null throws
 * InvalidParameterException.
 */
fun MediaRemoteWorker.nonCacheableMediaDetailQuery(
        mediaId: Int?,
        uniqueName: String?,
        includeDisabled: Boolean,
        userId: Int?,
        profileId: String?,
        deviceId: String?
): Query {
    val query = Query()

    val criteria = hashMapOf<Criteria, Any>(Criteria.MEDIATYPE to 31)
    if (mediaId != null) {
        criteria[Criteria.MEDIAID] = mediaId
    } else if (uniqueName != null) {
        criteria[Criteria.UNIQUENAME] = uniqueName
    } else {
        throw InvalidParameterException()
    }
    query.addCriteria(criteria)

    // The full base option map is repeated rather than shared, so this query carries the same
    // ONLYENABLED and WITHNULLPRICE filtering as the cacheable one for the same includeDisabled
    // value.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "Group",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 50,
                      Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue, ImageTypes.BANNER.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue),
                      Options.ONLYENABLED to !includeDisabled,
                      Options.APPLEPRICING to false,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.SORTORDER to "DESC",
                      Options.SORTCRITERIA to "None",
                      Options.INCLUDE_CINEMA_ITEMS to true,
                      Options.WITHNULLPRICE to includeDisabled)
    )

    // As in mediaDetailQuery, WITHPLAYINFO true is only sent alongside a non-null deviceId.
    if (deviceId != null) {
        query.addOptions(
                hashMapOf(Options.DEVICEID to deviceId, Options.WITHPLAYINFO to true)
        )
    }

    if (userId != null) {
        query.addOptions(
                hashMapOf(Options.USERID to userId)
        )
    }

    if (profileId != null) {
        query.addOptions(
                hashMapOf(Options.PROFILEID to profileId)
        )
    }

    // Only LAST_POSITION and PLAY_STATUS are requested, and no entities are added, so the response
    // carries just the play details for the identified media.
    query.addGroups(
            hashMapOf(
                    Group.PLAYDETAILS to arrayOf(PlayDetails.LAST_POSITION.rawValue, PlayDetails.PLAY_STATUS.rawValue)
            )
    )

    return query
}

/**
 * Constrói uma query que traz a prévia de uma mídia baseada em seu Id ou UniqueName.
 *
 * @param mediaId Identificador da mídia.
 * @param uniqueName Se [mediaId] for nulo, o valor deste parâmetro será usado para se trazer o objeto da mídia.
 * Se ambos forem nulos, uma exceção [InvalidParameterException] será lançada.
 */
internal fun MediaRemoteWorker.mediaPreviewQuery(mediaId: Int?, uniqueName: String?): Query {
    val query = Query()

    // Same rule as the detail builders: mediaId first, then uniqueName, and
    // InvalidParameterException when both are null.
    val criteria = hashMapOf<Criteria, Any>(Criteria.MEDIATYPE to 31)
    if (mediaId != null) {
        criteria[Criteria.MEDIAID] = mediaId
    } else if (uniqueName != null) {
        criteria[Criteria.UNIQUENAME] = uniqueName
    } else {
        throw InvalidParameterException()
    }
    query.addCriteria(criteria)

    // A single-record SingleList request with WITHNULLPRICE always true. There is no
    // includeDisabled parameter, and ONLYENABLED is not sent at all, unlike the detail builders
    // where it is always set.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "SingleList",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 1,
                      Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue, ImageTypes.BANNER.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue),
                      Options.APPLEPRICING to false,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.SORTORDER to "DESC",
                      Options.SORTCRITERIA to "None",
                      Options.INCLUDE_CINEMA_ITEMS to true,
                      Options.WITHNULLPRICE to true)
    )

    // Only the subtitle name is requested, not the SRT or VTT URLs or the code that the detail and
    // child builders fetch.
    query.addEntities(hashMapOf(Entity.SUBTITLES to arrayOf(EntityField.NAME.rawValue)))

    // Compared with mediaDetailQuery, SMOOTH leaves out DASH_STREAMING_URL, FILEINFO leaves out
    // CREDIT_TIMESTAMP, and there is no PLAYDETAILS group or user option, so the preview carries
    // no play state.
    query.addGroups(
            hashMapOf(
                    Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                    Group.SERIESINFO to arrayOf(SeriesInfo.EPISODE_NAME.rawValue, SeriesInfo.POSITION.rawValue),
                    Group.SMOOTH to arrayOf(Smooth.TIME_FRAME_URL.rawValue, Smooth.TIME_FRAME_DISTANCE.rawValue),
                    Group.PRICE to arrayOf(Price.PURCHASE_PRICE.rawValue,
                                           Price.SVOD_PRICE.rawValue,
                                           Price.RENT_PRICE.rawValue,
                                           Price.FREE_PRICE.rawValue),
                    Group.FILEINFO to arrayOf(
                            FileInfo.NO_DOWNLOAD_RENTAL.rawValue,
                            FileInfo.NO_DOWNLOAD_SVOD.rawValue,
                            FileInfo.NO_DOWNLOAD_PURCHASE.rawValue,
                            FileInfo.GEOBLOCK.rawValue,
                            FileInfo.SUBTITLES.rawValue,
                            FileInfo.DUB_SUB.rawValue,
                            FileInfo.AUDIOS.rawValue,
                            FileInfo.DURATION.rawValue,
                            FileInfo.DEFINITION.rawValue
                    ),
                    Group.METADATA to arrayOf(Metadata.UNIQUE_URL.rawValue,
                                              Metadata.DISTRIBUTOR.rawValue,
                                              Metadata.GENRES.rawValue,
                                              Metadata.YEAR.rawValue,
                                              Metadata.AVERAGE_RATING.rawValue,
                                              Metadata.ACTORS.rawValue,
                                              Metadata.COUNTRY.rawValue,
                                              Metadata.CENSOR_INFO.rawValue,
                                              Metadata.DIRECTORS.rawValue,
                                              Metadata.SYNOPSIS.rawValue,
                                              Metadata.DESCRIPTION.rawValue,
                                              Metadata.TRAILER_URL.rawValue,
                                              Metadata.IS_CINEMA.rawValue)
                    ))

    return query
}

/**
 * Query utilizada para trazer mídias que estão relacionadas a uma mídia específica, diretamente dessa mídia, podemos
 * dizer, uma hierarquia de profundidade 1.
 */
internal fun MediaRemoteWorker.fetchChildMediasQuery(
        parentMediaId: Int,
        includeDisabled: Boolean,
        pageNumber: Int,
        childrenPerPage: Int,
        userId: Int?,
        profileId: String?,
        deviceId: String?
): Query {
    val query = Query()

    // MEDIAID is the parent's id: the query selects the parent media, and its children come back
    // through the child paging options below.
    query.addCriteria(hashMapOf(Criteria.MEDIAID to parentMediaId, Criteria.MEDIATYPE to 31))
    // Paging works on two levels: PAGENUMBER 0 with RECORDSPERPAGE 50 fixes the outer page, while
    // CHILDPAGENUMBER and CHILDRECORDSPERPAGE page the children. For example, pageNumber 3 with
    // childrenPerPage 10 asks for child page 3 of size 10. Children are sorted by MediaName in ASC
    // order.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "Group",
                      Options.PAGENUMBER to 0,
                      Options.CHILDPAGENUMBER to pageNumber,
                      Options.CHILDRECORDSPERPAGE to childrenPerPage,
                      Options.ONLYENABLED to !includeDisabled,
                      Options.WITHPLAYINFO to true,
                      Options.APPLEPRICING to false,
                      Options.SORTCRITERIA to "MediaName",
                      Options.WITHNULLPRICE to includeDisabled,
                      Options.SORTORDER to "ASC",
                      Options.RECORDSPERPAGE to 50,
                      Options.IMAGETYPES to arrayOf(ImageTypes.BANNER.rawValue, ImageTypes.DESTAQUE_PLAYPLUS.rawValue,
                                                    ImageTypes.EPISODE_LARGE.rawValue, ImageTypes.LARGE.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue)))

    // WITHPLAYINFO is already true in the base options, so the only new value this block brings is
    // DEVICEID.
    if (deviceId != null) {
        query.addOptions(
                hashMapOf(Options.DEVICEID to deviceId, Options.WITHPLAYINFO to true)
        )
    }

    // userId and profileId are optional and independent; either may be absent without affecting
    // the other.
    if (userId != null) {
        query.addOptions(
                hashMapOf(Options.USERID to userId)
        )
    }

    if (profileId != null) {
        query.addOptions(
                hashMapOf(Options.PROFILEID to profileId)
        )
    }

    // The full subtitle entity, URLs included, is requested for the children, the same four fields
    // as the detail query.
    query.addEntities(
            hashMapOf(
                    Entity.SUBTITLES to arrayOf(EntityField.URL_SRT.rawValue,
                                                EntityField.URL_VTT.rawValue,
                                                EntityField.NAME.rawValue,
                                                EntityField.CODE.rawValue)
            )
    )

    // Same field selection as the detail query, with PLAYDETAILS, except that METADATA leaves out
    // IS_CINEMA and the base options carry no INCLUDE_CINEMA_ITEMS.
    query.addGroups(
            hashMapOf(Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                      Group.SERIESINFO to
                              arrayOf(SeriesInfo.EPISODE_NAME.rawValue, SeriesInfo.POSITION.rawValue),
                      Group.SMOOTH to arrayOf(Smooth.TIME_FRAME_URL.rawValue,
                                              Smooth.TIME_FRAME_DISTANCE.rawValue,
                                              Smooth.DASH_STREAMING_URL.rawValue),
                      Group.PRICE to
                              arrayOf(Price.PURCHASE_PRICE.rawValue,
                                      Price.SVOD_PRICE.rawValue,
                                      Price.RENT_PRICE.rawValue,
                                      Price.FREE_PRICE.rawValue),
                      Group.FILEINFO to arrayOf(
                              FileInfo.NO_DOWNLOAD_RENTAL.rawValue,
                              FileInfo.NO_DOWNLOAD_SVOD.rawValue,
                              FileInfo.NO_DOWNLOAD_PURCHASE.rawValue,
                              FileInfo.GEOBLOCK.rawValue,
                              FileInfo.SUBTITLES.rawValue,
                              FileInfo.DUB_SUB.rawValue,
                              FileInfo.AUDIOS.rawValue,
                              FileInfo.DURATION.rawValue,
                              FileInfo.CREDIT_TIMESTAMP.rawValue,
                              FileInfo.DEFINITION.rawValue
                      ),
                      Group.METADATA to
                              arrayOf(Metadata.UNIQUE_URL.rawValue,
                                      Metadata.DISTRIBUTOR.rawValue,
                                      Metadata.GENRES.rawValue,
                                      Metadata.YEAR.rawValue,
                                      Metadata.AVERAGE_RATING.rawValue,
                                      Metadata.ACTORS.rawValue,
                                      Metadata.COUNTRY.rawValue,
                                      Metadata.CENSOR_INFO.rawValue,
                                      Metadata.DIRECTORS.rawValue,
                                      Metadata.SYNOPSIS.rawValue,
                                      Metadata.DESCRIPTION.rawValue,
                                      Metadata.TRAILER_URL.rawValue),
                      Group.PLAYDETAILS to arrayOf(PlayDetails.LAST_POSITION.rawValue, PlayDetails.PLAY_STATUS.rawValue)
                    ))

    return query
}

/**
 * Builds the same child query as fetchChildMediasQuery for the same arguments: parent criteria,
 * two-level paging, optional device, user and profile options, subtitles, and the same groups
 * including PLAYDETAILS. It differs only in being public rather than internal.
 */
fun MediaRemoteWorker.nonCacheableChildMediasQuery(
        parentMediaId: Int,
        includeDisabled: Boolean,
        pageNumber: Int,
        childrenPerPage: Int,
        userId: Int?,
        profileId: String?,
        deviceId: String?
): Query {
    val query = Query()

    query.addCriteria(hashMapOf(Criteria.MEDIAID to parentMediaId, Criteria.MEDIATYPE to 31))
    // Identical option map to fetchChildMediasQuery; pageNumber and childrenPerPage control only
    // the child paging, while the outer page stays fixed at 0 and 50.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "Group",
                      Options.PAGENUMBER to 0,
                      Options.CHILDPAGENUMBER to pageNumber,
                      Options.CHILDRECORDSPERPAGE to childrenPerPage,
                      Options.ONLYENABLED to !includeDisabled,
                      Options.WITHPLAYINFO to true,
                      Options.APPLEPRICING to false,
                      Options.SORTCRITERIA to "MediaName",
                      Options.WITHNULLPRICE to includeDisabled,
                      Options.SORTORDER to "ASC",
                      Options.RECORDSPERPAGE to 50,
                      Options.IMAGETYPES to arrayOf(ImageTypes.BANNER.rawValue, ImageTypes.DESTAQUE_PLAYPLUS.rawValue,
                                                    ImageTypes.EPISODE_LARGE.rawValue, ImageTypes.LARGE.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue)))

    if (deviceId != null) {
        query.addOptions(
                hashMapOf(Options.DEVICEID to deviceId, Options.WITHPLAYINFO to true)
        )
    }

    if (userId != null) {
        query.addOptions(
                hashMapOf(Options.USERID to userId)
        )
    }

    if (profileId != null) {
        query.addOptions(
                hashMapOf(Options.PROFILEID to profileId)
        )
    }

    query.addEntities(
            hashMapOf(
                    Entity.SUBTITLES to arrayOf(EntityField.URL_SRT.rawValue,
                                                EntityField.URL_VTT.rawValue,
                                                EntityField.NAME.rawValue,
                                                EntityField.CODE.rawValue)
            )
    )

    query.addGroups(
            hashMapOf(Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                      Group.SERIESINFO to
                              arrayOf(SeriesInfo.EPISODE_NAME.rawValue, SeriesInfo.POSITION.rawValue),
                      Group.SMOOTH to arrayOf(Smooth.TIME_FRAME_URL.rawValue,
                                              Smooth.TIME_FRAME_DISTANCE.rawValue,
                                              Smooth.DASH_STREAMING_URL.rawValue),
                      Group.PRICE to
                              arrayOf(Price.PURCHASE_PRICE.rawValue,
                                      Price.SVOD_PRICE.rawValue,
                                      Price.RENT_PRICE.rawValue,
                                      Price.FREE_PRICE.rawValue),
                      Group.FILEINFO to arrayOf(
                              FileInfo.NO_DOWNLOAD_RENTAL.rawValue,
                              FileInfo.NO_DOWNLOAD_SVOD.rawValue,
                              FileInfo.NO_DOWNLOAD_PURCHASE.rawValue,
                              FileInfo.GEOBLOCK.rawValue,
                              FileInfo.SUBTITLES.rawValue,
                              FileInfo.DUB_SUB.rawValue,
                              FileInfo.AUDIOS.rawValue,
                              FileInfo.DURATION.rawValue,
                              FileInfo.CREDIT_TIMESTAMP.rawValue,
                              FileInfo.DEFINITION.rawValue
                      ),
                      Group.METADATA to
                              arrayOf(Metadata.UNIQUE_URL.rawValue,
                                      Metadata.DISTRIBUTOR.rawValue,
                                      Metadata.GENRES.rawValue,
                                      Metadata.YEAR.rawValue,
                                      Metadata.AVERAGE_RATING.rawValue,
                                      Metadata.ACTORS.rawValue,
                                      Metadata.COUNTRY.rawValue,
                                      Metadata.CENSOR_INFO.rawValue,
                                      Metadata.DIRECTORS.rawValue,
                                      Metadata.SYNOPSIS.rawValue,
                                      Metadata.DESCRIPTION.rawValue,
                                      Metadata.TRAILER_URL.rawValue),
                      Group.PLAYDETAILS to arrayOf(PlayDetails.LAST_POSITION.rawValue, PlayDetails.PLAY_STATUS.rawValue)
                    ))

    return query
}

/**
 * Builds the child query from parent id, includeDisabled and child paging alone, without userId,
 * profileId or deviceId. It reads no OTTVS state, so equal arguments always give equal queries.
 */
fun MediaRemoteWorker.cacheableChildMediasQuery(
        parentMediaId: Int,
        includeDisabled: Boolean,
        pageNumber: Int,
        childrenPerPage: Int
): Query {
    val query = Query()

    query.addCriteria(hashMapOf(Criteria.MEDIAID to parentMediaId, Criteria.MEDIATYPE to 31))
    // WITHPLAYINFO true and the PLAYDETAILS group are kept even though no user, profile or device
    // option is sent; only the options that identify who is asking are left out.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "Group",
                      Options.PAGENUMBER to 0,
                      Options.CHILDPAGENUMBER to pageNumber,
                      Options.CHILDRECORDSPERPAGE to childrenPerPage,
                      Options.ONLYENABLED to !includeDisabled,
                      Options.WITHPLAYINFO to true,
                      Options.APPLEPRICING to false,
                      Options.SORTCRITERIA to "MediaName",
                      Options.WITHNULLPRICE to includeDisabled,
                      Options.SORTORDER to "ASC",
                      Options.RECORDSPERPAGE to 50,
                      Options.IMAGETYPES to arrayOf(ImageTypes.BANNER.rawValue, ImageTypes.DESTAQUE_PLAYPLUS.rawValue,
                                                    ImageTypes.EPISODE_LARGE.rawValue, ImageTypes.LARGE.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue)))

    query.addEntities(
            hashMapOf(
                    Entity.SUBTITLES to arrayOf(EntityField.URL_SRT.rawValue,
                                                EntityField.URL_VTT.rawValue,
                                                EntityField.NAME.rawValue,
                                                EntityField.CODE.rawValue)
            )
    )

    // Field selection matches fetchChildMediasQuery exactly, so children built by either variant
    // expose the same fields.
    query.addGroups(
            hashMapOf(Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                      Group.SERIESINFO to
                              arrayOf(SeriesInfo.EPISODE_NAME.rawValue, SeriesInfo.POSITION.rawValue),
                      Group.SMOOTH to arrayOf(Smooth.TIME_FRAME_URL.rawValue,
                                              Smooth.TIME_FRAME_DISTANCE.rawValue,
                                              Smooth.DASH_STREAMING_URL.rawValue),
                      Group.PRICE to
                              arrayOf(Price.PURCHASE_PRICE.rawValue,
                                      Price.SVOD_PRICE.rawValue,
                                      Price.RENT_PRICE.rawValue,
                                      Price.FREE_PRICE.rawValue),
                      Group.FILEINFO to arrayOf(
                              FileInfo.NO_DOWNLOAD_RENTAL.rawValue,
                              FileInfo.NO_DOWNLOAD_SVOD.rawValue,
                              FileInfo.NO_DOWNLOAD_PURCHASE.rawValue,
                              FileInfo.GEOBLOCK.rawValue,
                              FileInfo.SUBTITLES.rawValue,
                              FileInfo.DUB_SUB.rawValue,
                              FileInfo.AUDIOS.rawValue,
                              FileInfo.DURATION.rawValue,
                              FileInfo.CREDIT_TIMESTAMP.rawValue,
                              FileInfo.DEFINITION.rawValue
                      ),
                      Group.METADATA to
                              arrayOf(Metadata.UNIQUE_URL.rawValue,
                                      Metadata.DISTRIBUTOR.rawValue,
                                      Metadata.GENRES.rawValue,
                                      Metadata.YEAR.rawValue,
                                      Metadata.AVERAGE_RATING.rawValue,
                                      Metadata.ACTORS.rawValue,
                                      Metadata.COUNTRY.rawValue,
                                      Metadata.CENSOR_INFO.rawValue,
                                      Metadata.DIRECTORS.rawValue,
                                      Metadata.SYNOPSIS.rawValue,
                                      Metadata.DESCRIPTION.rawValue,
                                      Metadata.TRAILER_URL.rawValue),
                      Group.PLAYDETAILS to arrayOf(PlayDetails.LAST_POSITION.rawValue, PlayDetails.PLAY_STATUS.rawValue)
                    ))

    return query
}

/**
 * Constrói uma query que traz mídias relacionadas a uma mídia com [mediaId].
 *
 * @param mediaId
 * @param type tipo da mídia retornada.
 */
internal fun MediaRemoteWorker.fetchMediasRelatedToQuery(mediaId: Int, type: Int?): Query {
    val query = Query()

    // A null type falls back to MEDIATYPE 31, and any non-null type is sent as given. RELATEDID
    // carries mediaId as the media the results are related to, not as a MEDIAID filter.
    query.addCriteria(hashMapOf(Criteria.MEDIATYPE to (type ?: 31), Criteria.RELATEDID to mediaId))

    // Same kids rule as the section query: ISKIDS is added only when the current profile exists
    // and isKids is true.
    if (OTTVS.currentProfile?.isKids == true) {
        query.addCriteria(hashMapOf(Criteria.ISKIDS to true))
    }

    // Returns at most 25 related items from page 0, each with only the LARGE image type, and
    // always limited to enabled media.
    query.addOptions(hashMapOf(Options.BOXBEHAVIOUR to "Group",
                               Options.PAGENUMBER to 0,
                               Options.RECORDSPERPAGE to 25,
                               Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue),
                               Options.ONLYENABLED to true,
                               Options.APPLEPRICING to false,
                               Options.ONLYSVOD to false,
                               Options.FILLSIBLINGS to false,
                               Options.FILLNIBLINGS to false,
                               Options.SORTORDER to "Desc",
                               Options.SORTCRITERIA to "None"))

    // Same PLAYPLUS override as mediaOfSectionQuery; it must follow the main options call for the
    // SingleList value to replace Group.
    if (OTTVS.authenticationTicket == OTTVS.AuthenticationTicket.PLAYPLUS) {
        // PlayPlus: força o comportamento SingleList
        query.addOptions(hashMapOf(Options.BOXBEHAVIOUR to "SingleList"))
    }
    // A light field set for a list of related media: image URL and type, episode name, the four
    // prices and the unique URL.
    query.addGroups(hashMapOf(Group.IMAGES to arrayOf(Images.URL.rawValue, Images.TYPE_ID.rawValue),
                              Group.SERIESINFO to arrayOf(SeriesInfo.EPISODE_NAME.rawValue),
                              Group.PRICE to arrayOf(Price.PURCHASE_PRICE.rawValue,
                                                     Price.SVOD_PRICE.rawValue,
                                                     Price.RENT_PRICE.rawValue,
                                                     Price.FREE_PRICE.rawValue),
                              Group.METADATA to arrayOf(Metadata.UNIQUE_URL.rawValue)))

    return query
}

/**
 * Builds a single-record query for the data needed to play a media. Unlike the detail builders it
 * neither requires an identifier nor prefers one: mediaId and uniqueName are each added when
 * non-null, both are sent when both are given, and with both null only MEDIATYPE and the kids
 * filter remain.
 */
internal fun MediaRemoteWorker.fetchPlayableMediaQuery(
        mediaId: Int?, uniqueName: String?, userId: Int?, profileId: String?, deviceId: String?
): Query {
    val query = Query()

    // MEDIATYPE starts alone; ISKIDS and the identifiers are layered on with separate addCriteria
    // calls below.
    query.addCriteria(hashMapOf(Criteria.MEDIATYPE to 31))

    if (OTTVS.currentProfile?.isKids == true) {
        query.addCriteria(hashMapOf(Criteria.ISKIDS to true))
    }

    // Two independent checks, not an else chain: with mediaId 7 and uniqueName "a" both MEDIAID 7
    // and UNIQUENAME "a" are sent.
    if (mediaId != null) {
        query.addCriteria(hashMapOf(Criteria.MEDIAID to mediaId))
    }
    if (uniqueName != null) {
        query.addCriteria(hashMapOf(Criteria.UNIQUENAME to uniqueName))
    }

    query.addEntities(
            hashMapOf(
                    Entity.SUBTITLES to arrayOf(EntityField.URL_SRT.rawValue,
                                                EntityField.URL_VTT.rawValue,
                                                EntityField.NAME.rawValue,
                                                EntityField.CODE.rawValue)
            )
    )

    // One SingleList record with ONLYENABLED false and WITHNULLPRICE true, so disabled media and
    // media without a price are not filtered out; only the LARGE image type is requested.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "SingleList",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 1,
                      Options.ONLYENABLED to false,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.WITHNULLPRICE to true,
                      Options.INCLUDE_CINEMA_ITEMS to true,
                      Options.SORTORDER to "Desc",
                      Options.SORTCRITERIA to "None",
                      Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue))
    )

    // DEVICEID and WITHPLAYINFO true are added only for a non-null deviceId, as in the detail
    // builders.
    if (deviceId != null) {
        query.addOptions(
                hashMapOf(Options.DEVICEID to deviceId, Options.WITHPLAYINFO to true)
        )
    }

    if (userId != null) {
        query.addOptions(hashMapOf(Options.USERID to userId))
    }

    if (profileId != null) {
        query.addOptions(hashMapOf(Options.PROFILEID to profileId))
    }

    // The only builder that asks SMOOTH for HLS_URL and KID next to the DASH URL and time frame
    // data, while FILEINFO is cut down to subtitles, duration and credit timestamp, and METADATA
    // to unique URL, censor info and trailer URL.
    query.addGroups(
            hashMapOf(
                    Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                    Group.SERIESINFO to arrayOf(SeriesInfo.EPISODE_NAME.rawValue, SeriesInfo.POSITION.rawValue),
                    Group.SMOOTH to arrayOf(Smooth.HLS_URL.rawValue,
                                            Smooth.DASH_STREAMING_URL.rawValue,
                                            Smooth.KID.rawValue,
                                            Smooth.TIME_FRAME_URL.rawValue,
                                            Smooth.TIME_FRAME_DISTANCE.rawValue),
                    Group.PRICE to arrayOf(Price.PURCHASE_PRICE.rawValue,
                                           Price.SVOD_PRICE.rawValue,
                                           Price.RENT_PRICE.rawValue,
                                           Price.FREE_PRICE.rawValue),
                    Group.FILEINFO to arrayOf(FileInfo.SUBTITLES.rawValue,
                                              FileInfo.DURATION.rawValue,
                                              FileInfo.CREDIT_TIMESTAMP.rawValue),
                    Group.METADATA to arrayOf(Metadata.UNIQUE_URL.rawValue,
                                              Metadata.CENSOR_INFO.rawValue,
                                              Metadata.TRAILER_URL.rawValue),
                    Group.PLAYDETAILS to arrayOf(PlayDetails.LAST_POSITION.rawValue, PlayDetails.PLAY_STATUS.rawValue)))

    return query
}

/**
 * Builds a single-record query that returns only the distributor metadata of the media with the
 * given mediaId. The kids filter still applies, so for a kids profile the media must also match
 * ISKIDS.
 */
internal fun MediaRemoteWorker.fetchDistributorIdQuery(mediaId: Int): Query {
    val query = Query()

    query.addCriteria(hashMapOf(Criteria.MEDIATYPE to 31))
    if (OTTVS.currentProfile?.isKids == true) {
        query.addCriteria(hashMapOf(Criteria.ISKIDS to true))
    }

    // The mediaId criterion is added in its own call after the optional ISKIDS, ending with
    // MEDIATYPE, optional ISKIDS and MEDIAID together.
    query.addCriteria(hashMapOf(Criteria.MEDIAID to mediaId))

    // No IMAGETYPES option is sent, and ONLYENABLED false with WITHNULLPRICE true match the detail
    // builders' includeDisabled true case, so disabled media are not filtered out.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "SingleList",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 1,
                      Options.ONLYENABLED to false,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.WITHNULLPRICE to true,
                      Options.INCLUDE_CINEMA_ITEMS to true,
                      Options.SORTORDER to "Desc",
                      Options.SORTCRITERIA to "None")
    )

    // METADATA with DISTRIBUTOR is the only group requested; no images, prices or file info are
    // asked for.
    query.addGroups(
            hashMapOf(
                    Group.METADATA to arrayOf(Metadata.DISTRIBUTOR.rawValue)
            )
    )

    return query
}

/**
 * Builds a query for a user's watch-later list. userId is required and placed in the main option
 * map, while profileId is optional. It adds the kids filter from the current profile and requests
 * list-level fields only.
 */
internal fun MediaRemoteWorker.fetchWatchLaterMediasQuery(userId: Int, profileId: String?): Query {
    val query = Query()

    query.addCriteria(hashMapOf(Criteria.MEDIATYPE to 31))

    if (OTTVS.currentProfile?.isKids == true) {
        query.addCriteria(hashMapOf(Criteria.ISKIDS to true))
    }

    // A single fixed page of up to 50 enabled media with four image types. USERID sits in this map
    // rather than a separate call because the parameter cannot be null. No APPLEPRICING option is
    // sent here.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "Group",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 50,
                      Options.ONLYENABLED to true,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.SORTORDER to "Desc",
                      Options.SORTCRITERIA to "None",
                      Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue, ImageTypes.BANNER.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue),
                      Options.USERID to userId,
                      Options.INCLUDE_CINEMA_ITEMS to true)
    )

    // PROFILEID is added only when a profile id is given; a null profileId sends USERID alone.
    if (profileId != null) {
        query.addOptions(
                hashMapOf(Options.PROFILEID to profileId)
        )
    }

    // Same list fields as the related and search queries: image URL and type, episode name, prices
    // and unique URL.
    query.addGroups(
            hashMapOf(
                    Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                    Group.SERIESINFO to arrayOf(SeriesInfo.EPISODE_NAME.rawValue),
                    Group.PRICE to arrayOf(Price.PURCHASE_PRICE.rawValue,
                                           Price.SVOD_PRICE.rawValue,
                                           Price.RENT_PRICE.rawValue,
                                           Price.FREE_PRICE.rawValue),
                    Group.METADATA to arrayOf(Metadata.UNIQUE_URL.rawValue)
            )
    )

    return query
}

/**
 * Builds a query for a user's favourite list. For the same userId, profileId and current profile
 * it produces exactly the same criteria, options and groups as fetchWatchLaterMediasQuery, so
 * nothing in the query itself tells the two lists apart.
 */
internal fun MediaRemoteWorker.fetchFavoriteMediasQuery(userId: Int, profileId: String?): Query {
    val query = Query()

    query.addCriteria(hashMapOf(Criteria.MEDIATYPE to 31))

    if (OTTVS.currentProfile?.isKids == true) {
        query.addCriteria(hashMapOf(Criteria.ISKIDS to true))
    }

    // Same option map as the watch-later query: page 0, up to 50 enabled media, four image types,
    // USERID and INCLUDE_CINEMA_ITEMS.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "Group",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 50,
                      Options.ONLYENABLED to true,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.SORTORDER to "Desc",
                      Options.SORTCRITERIA to "None",
                      Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue, ImageTypes.BANNER.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS.rawValue,
                                                    ImageTypes.THUMB_PLAYPLUS_MEDIUM.rawValue),
                      Options.USERID to userId,
                      Options.INCLUDE_CINEMA_ITEMS to true)
    )

    if (profileId != null) {
        query.addOptions(
                hashMapOf(Options.PROFILEID to profileId)
        )
    }

    query.addGroups(
            hashMapOf(
                    Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                    Group.SERIESINFO to arrayOf(SeriesInfo.EPISODE_NAME.rawValue),
                    Group.PRICE to arrayOf(Price.PURCHASE_PRICE.rawValue,
                                           Price.SVOD_PRICE.rawValue,
                                           Price.RENT_PRICE.rawValue,
                                           Price.FREE_PRICE.rawValue),
                    Group.METADATA to arrayOf(Metadata.UNIQUE_URL.rawValue)
            )
    )

    return query
}

/**
 * Query para fazer pesquisa utilizando algum texto
 */
internal fun MediaRemoteWorker.fetchMediasQueryWithQuery(queryString: String, type: Int? = null): Query {
    val query = Query()

    // The same queryString is set on NAME, ORIGINALNAME, ACTOR and DIRECTOR in one criteria map;
    // how these four criteria combine is left to the service. type defaults to null, which gives
    // MEDIATYPE 31.
    query.addCriteria(hashMapOf(Criteria.NAME to queryString,
                                Criteria.ORIGINALNAME to queryString,
                                Criteria.ACTOR to queryString,
                                Criteria.DIRECTOR to queryString,
                                Criteria.MEDIATYPE to (type ?: 31)))

    // Kids profiles add ISKIDS here as well, so search results for a kids profile go through the
    // same filter as the lists.
    if (OTTVS.currentProfile?.isKids == true) {
        query.addCriteria(hashMapOf(Criteria.ISKIDS to true))
    }

    // There is no paging parameter: every search returns page 0 with up to 50 enabled media as a
    // SingleList, sorted by MediaName.
    query.addOptions(
            hashMapOf(Options.BOXBEHAVIOUR to "SingleList",
                      Options.PAGENUMBER to 0,
                      Options.RECORDSPERPAGE to 50,
                      Options.IMAGETYPES to arrayOf(ImageTypes.LARGE.rawValue, ImageTypes.THUMB_PLAYPLUS.rawValue),
                      Options.ONLYENABLED to true,
                      Options.APPLEPRICING to false,
                      Options.ONLYSVOD to false,
                      Options.FILLSIBLINGS to false,
                      Options.FILLNIBLINGS to false,
                      Options.SORTORDER to "desc",
                      Options.SORTCRITERIA to "MediaName")
    )

    // Results carry list-level fields only; details such as file info or play state require one of
    // the detail builders.
    query.addGroups(
            hashMapOf(Group.IMAGES to arrayOf(Images.TYPE_ID.rawValue, Images.URL.rawValue),
                      Group.SERIESINFO to arrayOf(SeriesInfo.EPISODE_NAME.rawValue),
                      Group.PRICE to arrayOf(Price.PURCHASE_PRICE.rawValue,
                                             Price.SVOD_PRICE.rawValue,
                                             Price.RENT_PRICE.rawValue,
                                             Price.FREE_PRICE.rawValue),
                      Group.METADATA to arrayOf(Metadata.UNIQUE_URL.rawValue))
    )

    return query
}
