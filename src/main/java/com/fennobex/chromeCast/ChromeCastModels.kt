package com.fennobex.chromeCast

/*  ChromeCast
    É um contêiner para os modelos usados pelos diferentes fluxos de mídia que suportam ChromeCast
*/
class ChromeCastModels {

    /*  Indica de onde vem a mídia para o ChromeCast
        -> Mídia padrão
        -> Mídia de download
        -> Trailer
        -> Evento ao vivo / grade de evento ao vivo
        -> URL simples
    */

    enum class Source(val rawValue: Int) {
        MEDIA(0),
        OFFLINE_MEDIA(1),
        TRAILER(2),
        LIVE_EVENT(3),
        LIVE_EVENT_GRID(4),
        SIMPLE_URL(5);

        companion object {
            /**
             * Returns null for a value with no matching entry, so callers must handle an unknown
             * source code.
             */
            fun fromRawValue(value: Int): Source? {
                for (source in Source.values()) {
                    if (source.rawValue == value) {
                        return source
                    }
                }

                return null
            }
        }
    }

    /*  Modelo para mídia reproduzível
        Contém os dados da mídia a ser enviada ao Chromecast.
    */
    class PlayableMediaViewModel(
            val id: Int,
            val type: PlayableMediaType,
            val title: String,
            val streamURL: String,
            val coverImageURL: String?,
            val kid: String?,
            val creditStartsAt: Int?,
            val lastPosition: Int?,
            val duration: Int?,
            val subtitles: List<Subtitle>?,
            val canPlay: Boolean = false
    ) {
        class Subtitle(
            val name: String,
            val language: String,
            val vttURL: String
        )

        /*
            Categorias de mídia.
            Os valores são bits e podem ser combinados (ALL = todos).
        */

        enum class PlayableMediaType(val rawValue: Int) {
            /**
             * Each entry is a single bit except NONE and ALL; ALL is 31 = 1 + 2 + 4 + 8 + 16,
             * every bit set.
             */
            NONE(0),
            BOX(1),
            VOLUME(2),
            EPISODE(4),
            FILME(8),
            CLIP(16),
            ALL(31);

            companion object {

                /**
                 * Matches only an exact rawValue, so a combined mask such as 12 (EPISODE plus
                 * FILME) returns null; only 0, the five single bits and 31 resolve.
                 */
                fun from(value: Int): PlayableMediaType? {
                    val types = PlayableMediaType.values()
                    types.forEach {
                        if (it.rawValue == value) {
                            return it
                        }
                    }

                    return null
                }

            }

        }


    }

    // Representa uma transmissão ao vivo
    class PlayableLive(
            val id: Int,
            val title: String,
            var streamURL: String,
            val coverImageURL: String?
    )

    class AudioLanguage(
            val name: String,
            val code: String,
            val key: Int
    )

    /*
        Parâmetros comuns para a maioria das reproduções de mídia
    */
    class ChromeCastParameters(
            val userId: Int,
            val deviceId: String,
            // Mídia
            val playableMedia: PlayableMediaViewModel? = null,
            // Live
            val playableLive: PlayableLive? = null
    )

    /**
     * Extends Throwable rather than Exception, so a catch of Exception does not intercept it.
     */
    class InvalidLiveEventException : Throwable("Invalid live event")

    class InvalidLiveEventGridException : Throwable("Invalid live event grid")
}
