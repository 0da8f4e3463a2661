package com.fennobex.player.moviePlayer

import android.os.Handler
import android.os.Looper
import kotlin.math.abs

fun MoviePlayerActivity.addNextMediaTimeObserver() {

    // Configuração de horários de atuação (em segundos)
    val fetchTime = 45L  // Tempo para Fetch ao próximo conteúdo
    val presentTime = 30L // Tempo para Present do botão de próximo conteúdo

    if (!viewModel.shouldLoadNextMedia) return

    // The flag stops repeated calls from stacking extra self-reposting loops. It is set before the
    // duration check, so a null duration also blocks later calls.
    if (viewModel.hasNextMediaObserver) return
    viewModel.hasNextMediaObserver = true


    // Verificar se a duração do player está disponível
    val totalDuration = playerView?.player?.exoPlayer()?.duration
    if (totalDuration == null) {
        return
    }

    val mainHandler = Handler(Looper.getMainLooper())

    mainHandler.postDelayed(object : Runnable {
        override fun run() {
            // The loop ends with the activity, so a destroyed player screen is not kept or polled.
            if (isDestroyed) return
            playerView?.player?.let { player ->

                // Atualizar a posição atual do vídeo
                val currentTime = player.exoPlayer()!!.currentPosition.toDouble()
                val total = player.exoPlayer()?.duration?.toDouble()

                val fetchPosition = total?.minus(fetchTime * 1000.0)  // Tempo para Fetch
                val presentPosition = total?.minus(presentTime * 1000.0)  // Tempo para Present

                if (fetchPosition != null && presentPosition != null) {


                    // Calcular a diferença de tempo para cada ação
                    val fetchDiff = currentTime - fetchPosition
                    val presentDiff = currentTime - presentPosition

                    // Verificar Fetch (quando a diferença de tempo para Fetch é menor que 500ms)
                    val toleranceMs = 500.0
                    // The loop ticks every second, so a window of ±500 ms usually catches one tick
                    // per target. Example: duration 600000 gives a fetch target of 555000, and a
                    // tick at 555300 fires the fetch.
                    if (minOf(abs(fetchDiff), abs(presentDiff)) < toleranceMs) {

                        // Agora decidimos qual ação será executada (Fetch/Present) com base no que está mais próximo
                        val closestAction = if (abs(fetchDiff) < abs(presentDiff)) "Fetch" else "Present"

                        when (closestAction) {
                            "Fetch" -> fetchNextMediaId()
                            "Present" -> {
                                // The button shows only if the earlier fetch has enqueued an id.
                                if (viewModel.enqueuedMediaId != null) {
                                    presentNextMediaButton()
                                }
                            }
                        }
                    }
                }
            }

            // Repetir verificação a cada 1 segundo
            mainHandler.postDelayed(this, 1000)
        }
    }, 1000)
}
