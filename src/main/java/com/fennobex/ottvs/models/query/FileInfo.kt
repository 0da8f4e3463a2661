/*
 * Lists file-info property strings; several constants go out under rawValues unlike their names,
 * such as DUB_SUB as "DubbedInfo".
 */
package com.fennobex.ottvs.models.query

enum class FileInfo(val rawValue: String) {
    SUBTITLES("Subtitles"),
    AUDIOS("Audios"),
    DEFINITION("Definition"),
    ASPECT_RATIO("AspectRatio"),
    DURATION("Duration"),
    DUB_SUB("DubbedInfo"),
    CREDIT_TIMESTAMP("CreditStartsAt"),
    NO_DOWNLOAD_PURCHASE("RestrictDownloadBuy"),
    NO_DOWNLOAD_RENTAL("RestrictDownloadRent"),
    NO_DOWNLOAD_SVOD("RestrictDownloadSVOD"),
    GEOBLOCK("RestrictDownloadBrazil");
}
