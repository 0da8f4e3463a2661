/*
 * Builds the movie player screen on top of the library's MoviePlayerActivity. It inflates the
 * layout and hands the base class its views. It also gives the base class a MediaSourceHelper
 * built from the user id, the device identifier, the crypto key and the Widevine environment, then
 * calls onAfterCreate. When the launch extras carry a "vastURL" string, a main-thread handler
 * repeats a check that, while playback runs, saves the current position into the player parameters
 * and prepares them again. onDestroy clears everything pending on that handler.
 */
package br.com.evvonex.android.modules.player.moviePlayer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.player.MediaSourceHelper
import com.fennobex.deviceIdentityManager.DeviceIdentityManager
import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.fennobex.ottvs.OTTVS
import com.fennobex.player.moviePlayer.MoviePlayerActivity
import com.fennobex.widevine.Widevine
import java.util.concurrent.TimeUnit

class AppMoviePlayerActivity : MoviePlayerActivity() {

    // Runs the mid-roll checks, so that onDestroy can remove them.
    private val midRollHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_player)
        this.playerView = this.findViewById(R.id.playerView)
        this.overlayAdContainer = this.findViewById(R.id.overlayAdContainer)
        this.controls = this.findViewById<AppMoviePlayerControls>(R.id.controls)
        this.nextMediaBtn = this.findViewById(R.id.nextMediaBtn)
        // When OTTVS.currentUserId is null, the user id passed is the string "0".
        this.mediaSourceHelper = MediaSourceHelper(
                this,
                OTTVS.currentUserId?.toString() ?: "0",
                DeviceIdentityManager.default().identifierWithTime(this),
                EncriptaCrypto.defaultKey(),
                Widevine.environment,
        )

        // Runs only after every view field and the helper above have been assigned.
        this.onAfterCreate()

        this.intent.extras?.let {
            // Mid-rolls are scheduled only when the extras exist and "vastURL" maps to a non-null
            // string; otherwise nothing is posted.
            if (it.getString("vastURL") != null) {
                this.setupMidRolls()
            }
        }
    }

    private fun setupMidRolls() {
        // The extra is treated as milliseconds and must be stored as an Int. For example, 300000
        // gives five minutes. Any other type or a missing key fails the safe cast and falls back
        // to 20 minutes, which is 1,200,000 ms.
        val insertionInterval = ((this.intent.extras?.get("evvonex_insertion_interval") as? Int)?.toLong()
            ?: TimeUnit.MINUTES.toMillis(20))

        // Periodically re-prepares the current media at its playback position so mid-roll ads get inserted
        val runnable = object : Runnable {
            override fun run() {
                // Comparing with true covers every null in the chain. A missing view, player or a
                // paused state skips the prepare, but the runnable is still reposted below.
                if (true == this@AppMoviePlayerActivity.playerView?.player?.exoPlayer()?.isPlaying) {
                    val parameters = this@AppMoviePlayerActivity.viewModel.currentPlayerParameters.value
                    parameters?.playableMedia?.lastPosition = this@AppMoviePlayerActivity.playerView?.player?.currentPosition()?.toInt()

                    if ( parameters != null ) {
                        this@AppMoviePlayerActivity.playerView?.prepare(parameters)
                    }
                }

                // Reposts itself each time, so the check repeats every interval until onDestroy
                // removes it.
                midRollHandler.postDelayed(this, insertionInterval)
            }
        }

        midRollHandler.postDelayed(runnable, insertionInterval)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every callback and message on this handler, which stops the
        // self-reposting runnable.
        midRollHandler.removeCallbacksAndMessages(null)
    }
}
