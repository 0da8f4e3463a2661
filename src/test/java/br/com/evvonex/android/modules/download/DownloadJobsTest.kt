/*
 * Robolectric tests that download titles from MainActivity's detail screen against the local
 * server's streams. detail(), header(), episode() and row() open a title and find its bound view
 * holders. waitFor() moves the main-looper clock 100 ms per round and starts AppDownloadService by
 * hand with each intent the app sent it, because Robolectric starts no services itself. The
 * server's segmentGate latch can hold media segments so a test can observe a download midway;
 * release() opens the latch and destroys the service after each test.
 */
package br.com.evvonex.android.modules.download

import android.app.NotificationManager
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import br.com.evvonex.android.Application
import br.com.evvonex.android.R
import br.com.evvonex.android.modules.player.moviePlayer.AppMoviePlayerActivity
import br.com.evvonex.android.specifics.mainActivity.MainActivity
import com.fennobex.encriptaDownloader.EncriptaDownloader
import com.fennobex.encriptaDownloader.EncriptaDownloaderMedia
import com.fennobex.encriptaDownloader.LicenseVault
import com.fennobex.mediaDetail.MediaDetailFragment
import com.fennobex.mediaDetail.childRecyclerViewItemView.ChildMediaRecyclerViewItemViewHolder
import com.fennobex.mediaDetail.headerRecyclerViewItemView.MediaDetailHeaderRecyclerViewItemViewHolder
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.HttpDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.LocalServerRule
import testing.WidevineDeviceShadow
import testing.idleMainLooperUntil
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch

/** Downloads from a title's detail in the running app, against the local server's clear DASH stream. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class DownloadJobsTest {
    @get:Rule
    val local = LocalServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The downloader the app set up at start; the !! fails the test if there is none.
     */
    private val downloader get() = EncriptaDownloader.default!!
    private lateinit var main: MainActivity
    /**
     * Null until the first start intent arrives. After that, the same controller takes every later
     * intent, as a running service would.
     */
    private var service: ServiceController<AppDownloadService>? = null
    /**
     * Incremented so each startCommand gets a new start id, as the system hands out.
     */
    private var startId = 0

    @Before
    fun signInAndLaunch() {
        // Runs before MainActivity starts, so the app's download setup cannot pick up the previous
        // test's manager.
        forgetServiceDownloadManager()
        local.signIn("ana@example.com", "senha123")
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun release() {
        // Lets any segment fetch still waiting go on, so download threads are not left blocked;
        // tests without a gate leave it null.
        local.server.segmentGate?.countDown()
        service?.destroy()
    }

    /**
     * Robolectric keeps a library's statics from one test to the next, as a new process does not:
     * DownloadService keeps the DownloadManager it first ran there, so that one is dropped.
     */
    private fun forgetServiceDownloadManager() =
        (DownloadService::class.java.getDeclaredField("downloadManagerHelpers").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** The device's network is found to reach the internet, as a device tells the app's listeners. */
    private fun online() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val validated = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        // Sets the capability for later queries and also tells each registered callback, since the
        // app's listeners learn of the change only through onCapabilitiesChanged.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, validated)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, validated) }
    }

    /** Runs the app (its clock too) and starts the download service with the intents the app sent it, as the system would, until [done]. */
    private fun waitFor(done: () -> Boolean) = idleMainLooperUntil {
        // Each round first runs 100 ms of the main looper's clock, so delayed work the app has
        // posted comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        while (true) {
            // Drains every service start recorded since the last round; intents for other
            // components are dropped without being started.
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className != AppDownloadService::class.java.name) continue
            // The manifest declares it.
            assertEquals(AppDownloadService::class.java.name, app.packageManager.resolveService(intent, 0)!!.serviceInfo.name)
            // The service is created on the first intent only; later intents go to the same
            // instance as new commands.
            val controller = service ?: Robolectric.buildService(AppDownloadService::class.java, intent).create().also { service = it }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        done()
    }

    private fun detail(mediaId: Int): MediaDetailFragment {
        main.showMediaDetail(mediaId, false)
        // Looked up again each round, because the fragment is added asynchronously and replaced
        // when another detail opens.
        val fragment = { main.supportFragmentManager.findFragmentById(R.id.container) as? MediaDetailFragment }
        // Waits for the header to be bound to this very title, not just for any fragment, so a
        // reopened detail is never read with the previous one's data.
        waitFor { fragment()?.let { header(it)?.mediaDetailViewModel?.id } == mediaId }
        return fragment()!!
    }

    private fun header(fragment: MediaDetailFragment) =
        fragment.recyclerView?.findViewHolderForAdapterPosition(0) as? MediaDetailHeaderRecyclerViewItemViewHolder

    private fun episode(fragment: MediaDetailFragment, mediaId: Int): ChildMediaRecyclerViewItemViewHolder {
        // findViewHolderForAdapterPosition returns null for rows not laid out, hence the wait; the
        // tall screen set in @Config leaves room for the episode rows.
        waitFor { (0 until fragment.mediaDetailAdapter!!.itemCount).any { row(fragment, it)?.mediaDetailViewModel?.id == mediaId } }
        // firstNotNullOf throws if the row is no longer bound by the time of this look-up.
        return (0 until fragment.mediaDetailAdapter!!.itemCount).firstNotNullOf { row(fragment, it)?.takeIf { row -> row.mediaDetailViewModel?.id == mediaId } }
    }

    private fun row(fragment: MediaDetailFragment, position: Int) =
        fragment.recyclerView!!.findViewHolderForAdapterPosition(position) as? ChildMediaRecyclerViewItemViewHolder

    /** Downloads a title from its header's button. */
    private fun downloadFromHeader(mediaId: Int): MediaDetailHeaderRecyclerViewItemViewHolder {
        // Goes online first so the download runs straight through; no gate is set on this path.
        online()
        val header = header(detail(mediaId))!!
        header.downloadButton!!.performClick()
        // This label marks a finished download.
        waitFor { header.downloadButton!!.text == "Assistir offline" }
        return header
    }

    @Test
    fun downloadsATitleFromItsHeaderButton() {
        // Holds the media segments until the count-down below.
        local.server.segmentGate = CountDownLatch(1)
        val header = header(detail(101))!!
        val button = header.downloadButton!!
        assertEquals("Baixar", button.text)

        button.performClick()
        // Queued while the network is not known to reach the internet: the button reads as before,
        // as it looks only for running and finished downloads.
        waitFor { downloader.downloadManager.downloadIndex.getDownloads(Download.STATE_QUEUED).use { it.count } == 1 }
        assertEquals("Baixar", button.text)

        online()
        // The media segments are held: the button offers to cancel and shows the progress of the others.
        waitFor { button.text == "Cancelar download" && header.downloadProgressBar!!.progress > 0 }
        assertEquals(Download.STATE_DOWNLOADING, downloader.ongoingDownloadForMediaId(101)!!.state)
        // The service runs in the foreground, and its notification uses the app's download icon on
        // a channel named Downloads.
        val notification = shadowOf(service!!.get()).lastForegroundNotification
        assertEquals(R.drawable.download_notification_icon, notification.smallIcon.resId)
        assertEquals("Downloads", app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId).name)

        local.server.segmentGate!!.countDown()
        waitFor { button.text == "Assistir offline" }
        // The bar goes back to 0 once the download is done.
        assertEquals(0, header.downloadProgressBar!!.progress)
        assertEquals("${System.getProperty("ottvs.baseURL")}/files/stream/sample.mpd", downloader.downloadForMediaId(101)!!.request.uri.toString())
        // Exactly 100, with no tolerance.
        assertEquals(100.0, downloader.progressForMediaId(101), 0.0)
    }

    @Test
    fun listsADownloadedEpisodeAsDownloaded() {
        local.server.segmentGate = CountDownLatch(1)
        online()
        val row = episode(detail(200), 211)
        // Status is 0 before downloading, 1 while running and 2 when done, as the waits below
        // show.
        assertEquals(0, row.downloadButton!!.status)

        row.downloadButton!!.performClick()
        waitFor { row.downloadButton!!.status == 1 }
        local.server.segmentGate!!.countDown()
        waitFor { row.downloadButton!!.status == 2 }

        // Opened again, the series lists the episode as downloaded, and only it.
        main.onBackPressed()
        // The header wait inside detail() makes sure the reopened fragment, not the old one, is
        // read.
        val again = detail(200)
        assertEquals(2, episode(again, 211).downloadButton!!.status)
        assertEquals(0, episode(again, 212).downloadButton!!.status)
        // Titles are read back from each request's data bytes; only the one episode has been
        // downloaded.
        assertEquals(listOf("Vale Perdido: Chegada"), downloader.allDownloads().map { EncriptaDownloaderMedia.fromByteArray(it.request.data)!!.title })
    }

    @Test
    fun playsADownloadOffline() {
        val header = downloadFromHeader(101)
        // From here on, every request to the server fails.
        local.server.stop()

        // For a finished download the header button starts the player instead of downloading.
        header.downloadButton!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val player = Robolectric.buildActivity(AppMoviePlayerActivity::class.java, intent).setup().get()
        // With the server gone, the stream's 4 s come from the download.
        waitFor { player.playerView?.player?.exoPlayer()?.duration == 4_000L }
        assertNull(player.playerView!!.player!!.exoPlayer()!!.playerError)
    }

    @Test
    @Config(shadows = [WidevineDeviceShadow::class])
    fun anEncryptedTitleShowsTheLicenceServersRefusal() {
        // Collects an uncaught error from the thread named licenseVault; errors on other threads
        // still go to the handler already set.
        val vaultError = CompletableFuture<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> if (thread.name == "licenseVault") vaultError.complete(e) else previous?.uncaughtException(thread, e) }
        try {
            // Its manifest carries Widevine data: the offline licence is asked of the licence server
            // before the download; the vault takes the refusal without an uncaught error, its thread
            // ends, and it keeps no licence.
            val header = downloadFromHeader(105)
            // Waits for that thread to end, so the checks below see its final outcome.
            waitFor { Thread.getAllStackTraces().keys.none { it.name == "licenseVault" } }
            assertFalse(vaultError.isDone)
            // No licence is stored for the download's URI.
            assertNull(LicenseVault.default.fetchLicenseFor(downloader.downloadForMediaId(105)!!.request.uri, app))

            // Played offline on a device that decodes its video, the player asks for the licence
            // too, and stops with the refusal.
            ShadowMediaCodecList.reset()
            // ExoPlayer caches decoder look-ups, so the cache is cleared for the codec added next
            // to be found.
            MediaCodecUtil.clearDecoderInfoCache()
            // A 160x90 AVC decoder lets the video track play, so the player has to open a DRM
            // session and ask for the licence.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 160, 90))
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
            header.downloadButton!!.performClick()
            val player = Robolectric.buildActivity(AppMoviePlayerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            waitFor { player.playerView?.player?.exoPlayer()?.playerError != null }
            // Walks the cause chain starting from the player error.
            val refusal = generateSequence<Throwable>(player.playerView!!.player!!.exoPlayer()!!.playerError) { it.cause }
            // The 403 must sit somewhere in that chain, not necessarily at its top.
            assertEquals(403, refusal.filterIsInstance<HttpDataSource.InvalidResponseCodeException>().first().responseCode)
        } finally {
            // Restored in finally so a failed assertion does not leave the handler in place for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous)
            // ExoPlayer keeps the decoders it found, and the next test's device has none.
            MediaCodecUtil.clearDecoderInfoCache()
        }
    }

    @Test
    fun cancelsADownload() {
        local.server.segmentGate = CountDownLatch(1)
        online()
        val button = header(detail(101))!!.downloadButton!!
        button.performClick()
        waitFor { button.text == "Cancelar download" }

        // A second press on the same button, now reading Cancelar download, cancels the download.
        button.performClick()
        waitFor { button.text == "Baixar" }
        // Stopped, not removed: the download stays in the index.
        val stopped = downloader.downloadManager.downloadIndex.getDownloads(Download.STATE_STOPPED).use { it.moveToFirst(); it.download }
        assertEquals(101, EncriptaDownloaderMedia.fromByteArray(stopped.request.data)!!.id)
    }

    @Test
    fun deletesAnUnfinishedDownloadAtTheNextStart() {
        local.server.segmentGate = CountDownLatch(1)
        online()
        val button = header(detail(101))!!.downloadButton!!
        button.performClick()
        // Running, with its first bytes (the manifest) in the cache.
        waitFor { button.text == "Cancelar download" && downloader.downloadCache.cacheSpace > 0 }

        // The process ends mid-download and the app starts again.
        service?.destroy()
        // Cleared so waitFor builds a new service for the restarted app.
        service = null
        // Manager and cache are released and the static map cleared, leaving them as a new process
        // would find them.
        downloader.downloadManager.release()
        downloader.downloadCache.release()
        forgetServiceDownloadManager()
        (app as Application).onCreate()

        // On start, the app removes the unfinished download from the index.
        waitFor { downloader.downloadManager.downloadIndex.getDownloads().use { it.count } == 0 }
        // Its bytes are gone from the cache as well.
        assertEquals(0L, downloader.downloadCache.cacheSpace)
    }
}
