/*
 * Carries a deep link's type and optional id, and execute dispatches the link through a
 * CoreCoordinator at most once.
 */
package com.fennobex.encriptaCoordinators

class EncriptaDeepLink(val type: String, val id: String?, var invalidated: Boolean = false) {
    fun invalidate() {
        this.invalidated = true
    }

    companion object {
        /**
         * A null or invalidated link does nothing. A detail type with an id opens the media
         * detail, and an episode or history type with an id starts playback. Any other type, or a
         * missing id, goes to fallbackHandler. Every dispatch invalidates the link, so type
         * "series" with a null id reaches the fallback once and later calls are ignored.
         */
        fun execute(deepLink: EncriptaDeepLink?, coordinator: CoreCoordinator, fallbackHandler: (deepLink: EncriptaDeepLink) -> Unit) {
            deepLink?.also {
                if (!it.invalidated) {
                    if (it.type == "filme" || it.type == "filmes" || it.type == "detalhe" || it.type == "detalhes" || it.type == "series") {
                        if (it.id != null) {
                            coordinator.showMediaDetail(it.id)

                            it.invalidate()
                            return
                        }
                    } else if (it.type == "episodios" || it.type == "history") {
                        if (it.id != null) {
                            coordinator.playMainMediaOf(it.id)

                            it.invalidate()
                            return
                        }
                    }
                    fallbackHandler(it)

                    it.invalidate()
                }
            }
        }
    }
}
