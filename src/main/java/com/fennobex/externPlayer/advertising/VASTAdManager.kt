/*
 * Wraps a content MediaSource in an AdsMediaSource so ExoPlayer's IMA extension can play VAST ads
 * from the URL in the settings. Each call to createAdsMediaSource builds a new ImaAdsLoader bound
 * to the view's player and releases the previous one. release frees the loader from the most
 * recent call.
 */
package com.fennobex.externPlayer.advertising

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import com.fennobex.externPlayer.PlayerView
import com.fennobex.externPlayer.models.PlayerModels
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.lang.ref.WeakReference

class VASTAdManager(playerView: PlayerView, private val vastSettings: PlayerModels.VASTSettings, private val adContainer: ViewGroup, val context: Context) {

    private val playerView: WeakReference<PlayerView> = WeakReference(playerView)
    private var adsLoader: ImaAdsLoader? = null

    fun createAdsMediaSource(mediaSource: MediaSource): MediaSource {
        // Ad media is fetched with a default data source that identifies itself with this user
        // agent string.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, "Android Device"))
        // Create a DataSpec using the ad tag URI.
        val dataSpec = DataSpec(Uri.parse(vastSettings.url))
        val adsLoader: ImaAdsLoader = createAdsLoader(vastSettings.url, dataSpec)
        // The old loader is released before it is replaced, so only the latest one stays in use.
        this.adsLoader?.release()
        this.adsLoader = adsLoader
        // The ad tag's DataSpec serves as the tag request, and its URI also serves as the ads
        // identifier. The lambda hands the IMA extension the container in which to draw the ad UI.
        return AdsMediaSource(mediaSource, dataSpec, dataSpec.uri, DefaultMediaSourceFactory(dataSourceFactory), adsLoader) {
            adContainer
        }
    }

    private fun createAdsLoader(adTag: String, dataSpec: DataSpec): ImaAdsLoader {
        // Create an AdsLoader.
        val adsLoader = ImaAdsLoader.Builder(this.context).build()
        // If the view has already been collected, null is passed as the player.
        adsLoader.setPlayer(playerView.get()?.player?.exoPlayer())
        return adsLoader
    }

    fun release() {
        adsLoader?.release()
    }
}
