/*
 * Gives the Chromecast control screen the app's layout. It inflates the layout, hands each control
 * view to the base activity's fields and sets the cover placeholder drawable, and only then lets
 * the base activity finish its setup.
 */
package br.com.evvonex.android.modules.chromeCast

import android.os.Bundle
import br.com.evvonex.android.R
import com.fennobex.chromeCast.ChromeCastActivity

class AppChromeCastActivity : ChromeCastActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate runs first so the activity exists before its content view is set.
        super.onCreate(savedInstanceState)

        // findViewById finds views only once this layout is set, so this line must stay ahead of
        // every assignment below.
        this.setContentView(R.layout.activity_chrome_cast)
        this.buttonPlayPause = this.findViewById(R.id.buttonPlayPause)
        this.buttonAudioAndSubtitles = this.findViewById(R.id.buttonAudioAndSubtitles)
        this.nextMediaBtn = this.findViewById(R.id.nextMediaBtn)
        this.coverImageView = this.findViewById(R.id.coverImageView)
        this.titleTxt = this.findViewById(R.id.titleTxt)
        this.timeRemainingTextView = this.findViewById(R.id.timeRemainingTextView)
        this.timeElapsedTextView = this.findViewById(R.id.timeElapsedTextView)
        this.seekBar = this.findViewById(R.id.seekBar)
        this.progressBar = this.findViewById(R.id.progressBar)
        this.placeholderId = R.drawable.placeholder_horizontal

        // Runs only after the views above are assigned.
        this.onAfterCreate()
    }
}
