/*
 * Gives the library PlayerControls the app's own layout. It inflates player_custom_controls into
 * this view and binds each control field of the base class to its view by id. It then sets the
 * drawables used for the fit and fill modes and finally calls onAfterCreate.
 */
package br.com.evvonex.android.modules.player.moviePlayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import br.com.evvonex.android.R
import com.fennobex.player.moviePlayer.controls.PlayerControls

class AppMoviePlayerControls(context: Context, attrs: AttributeSet? = null) : PlayerControls(context, attrs) {

    init {
        // Inflating with this as root attaches the children here, so the findViewById calls in
        // setupView can find them. setupView must therefore run after this.
        LayoutInflater.from(context).inflate(R.layout.player_custom_controls, this)
        this.setupView()
        // Comes last, so every field assigned in setupView is already set when it runs.
        onAfterCreate()
    }

    private fun setupView() {
        this.titleTxt = this.findViewById(R.id.titleTxt)
        this.timeElapsedTextView = this.findViewById(R.id.timeElapsedTextView)
        this.timeRemainingTextView = this.findViewById(R.id.timeRemainingTextView)
        this.buttonPlayPause = this.findViewById(R.id.buttonPlayPause)
        this.buttonBackTenSeconds = this.findViewById(R.id.buttonBackTenSeconds)
        this.buttonSkipTenSeconds = this.findViewById(R.id.buttonSkipTenSeconds)
        this.buttonAudioAndSubtitles = this.findViewById(R.id.buttonAudioAndSubtitles)
        this.progressBar = this.findViewById(R.id.progressBar)
        this.seekBar = this.findViewById(R.id.seekBar)
        this.videoSizeTxt = this.findViewById(R.id.videoSizeTxt)
        this.buttonFillMode = this.findViewById(R.id.buttonFillMode)
        this.constraintLayout = this.findViewById(R.id.constraintLayout)
        this.buttonBack = this.findViewById(R.id.buttonBack)
        // The drawable ids for the two fill-mode states are passed as resources, not loaded here.
        this.fillModeFitImageId = R.drawable.player_fit_mode
        this.fillModeFillImageId = R.drawable.player_fill_mode
    }
}
