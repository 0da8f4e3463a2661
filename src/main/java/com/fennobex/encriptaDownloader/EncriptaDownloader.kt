/*
 * Wraps ExoPlayer's download stack so an app can save DASH media for offline use, keyed by an
 * integer media id. One instance lazily builds a database provider, an on-disk cache, a
 * DownloadManager and a notification helper. Its constructor registers it in the companion's
 * default and then stops and removes unfinished downloads from earlier runs. download serializes
 * an EncriptaDownloaderMedia to JSON and attaches it as each request's data, and the lookup,
 * progress and cancel methods read the download index back and decode that data to find the entry
 * for an id. Cover images are fetched separately into the app's cache directory.
 */
package com.fennobex.encriptaDownloader

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Used to download multiple files simultaneously.
 *
 * Before using the library you have to initialized an instance of EncriptaDownloader. Normally you only need to do it once and keep it as a singleton to use it whenever you need to use EncriptaDownloader. You can do this setting the default getter and setter of the static var ``default`` in your Application subclass on the onCreate method. *E.g.*:
 *
 * ```
 * class MyApplication : Application() {
 *
 *     override fun onCreate() {
 *         super.onCreate()
 *
 *         EncriptaDownloader.default = EncriptaDownloader(this, YourDownloadServiceClass::class.java)
 *     }
 * }
 * ```
 * In your AndroidManifest.xml add your new Application class in the application tag:
 * ```
 * <application
 *     android:name=".MyApplication"
 * ...
 * ```
 * You can set this any way you like following the singleton patter, the important thing is to have a single instance of EncriptaDownloader that you can use each time the EncriptaDownloader is needed in the code.
 *
 * E.g.:
 * ```
 * EncriptaDownloader.default?.let { encriptaDownloader ->
 *     // Do something
 * }
 * ```
 */
class EncriptaDownloader<T : DownloadService>(val application: Application, val classType: Class<T>)  {

    companion object {
        /**
         * Written by the init block of each new instance, so the most recently constructed one is
         * held here; null until the first instance exists.
         */
        var default: EncriptaDownloader<DownloadService>? = null

        /**
         * Channel id given to DownloadNotificationHelper; notifications built through that helper
         * use this channel.
         */
        const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "encripta-downloader"
    }

    /**
     * Backing fields for the lazy properties below; each getter fills its field on first access
     * and returns the stored object afterwards.
     */
    private var _databaseProvider: DatabaseProvider? = null
    private var _downloadCache: Cache? = null
    private var _downloadManager: DownloadManager? = null
    private var _downloadNotificationHelper: DownloadNotificationHelper? = null

    /**
     * Pool sized to the device's processor count; DownloadManager hands its download work to it
     * through the executor lambda in downloadManager.
     */
    private val executorService: ExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())

    /**
     * First access also builds databaseProvider and downloadCache, because the manager is
     * constructed from both.
     */
    val downloadManager: DownloadManager by lazy {
        if (_downloadManager != null) {
            _downloadManager!!
        } else {
            // The trailing lambda adapts the pool to the Executor the manager expects by
            // submitting each Runnable to it; HTTP requests carry the fixed user agent string
            // given here.
            _downloadManager = DownloadManager(
                application, databaseProvider, downloadCache, DefaultHttpDataSourceFactory("Android Device")
            ) { command -> executorService.submit { command.run() } }
            _downloadManager!!
        }
    }
    val databaseProvider: DatabaseProvider by lazy {
        if (_databaseProvider == null) {
            _databaseProvider = ExoDatabaseProvider(application)
        }
        _databaseProvider!!
    }
    /**
     * Content lives in filesDir/Downloads and the cache index is kept through databaseProvider.
     */
    val downloadCache: Cache by lazy {
        if (_downloadCache == null) {
            val downloadContentDirectory = File(application.filesDir, "Downloads")
            // NoOpCacheEvictor never evicts, so downloaded data stays on disk until a download is
            // removed through the DownloadManager.
            _downloadCache = SimpleCache(downloadContentDirectory, NoOpCacheEvictor(), databaseProvider)
        }
        _downloadCache!!
    }
    val downloadNotificationHelper: DownloadNotificationHelper by lazy {
        if (_downloadNotificationHelper == null) {
            _downloadNotificationHelper = DownloadNotificationHelper(application, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
        }
        _downloadNotificationHelper!!
    }

    /**
     * Runs after the fields above are initialized, so clearOldDownloads can trigger the lazy
     * chain. Because generic type arguments are erased at runtime, the as? cast succeeds for any
     * T.
     */
    init {
        @Suppress("UNCHECKED_CAST")
        default = this as? EncriptaDownloader<DownloadService>
        // This first touch of downloadManager creates the manager, database and cache during
        // construction.
        clearOldDownloads()
    }

    /**
     * Starts the cover image fetch and the media download independently; neither waits for the
     * other to finish.
     */
    fun download(media: EncriptaDownloaderMedia, mediaUri: Uri, imageUri: Uri? = null) {
        downloadImageForMedia(media.id, imageUri)
        // These JSON bytes become the request's custom data, which the lookup methods later decode
        // to match media ids.
        val encoded = Gson().toJson(media)
        val data = encoded.toByteArray()
        val dataSourceFactory = DefaultDataSourceFactory(
            application,
            Util.getUserAgent(application, "Android Device")
        )
        // mediaUri is treated as a DASH manifest; prepare loads it asynchronously and onPrepared
        // fires once its tracks are known.
        val downloadHelper = DownloadHelper.forDash(application, mediaUri, dataSourceFactory, DefaultRenderersFactory(application))
        downloadHelper.prepare(object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper) {
                val downloadRequest = downloadHelper.getDownloadRequest(data)
                // Hands the request to the app's DownloadService subclass given as classType,
                // passing false for the foreground flag.
                DownloadService.sendAddDownload(
                    application,
                    classType,
                    downloadRequest,
                    false
                )
            }

            override fun onPrepareError(helper: DownloadHelper, e: IOException) {

            }
        })
    }

    /**
     * With a null imageUri nothing is stored, so imageForMediaId later returns null for that id.
     */
    private fun downloadImageForMedia(mediaId: Int, imageUri: Uri?) {
        if (imageUri == null) {
            return
        }
        val client = OkHttpClient()
        val request: Request = Request.Builder().url(imageUri.toString()).get().build()
        val call = client.newCall(request)
        // Enqueued through Firebase Performance's OkHttp wrapper, so the request runs
        // asynchronously and this method returns at once; a failed request is dropped silently.
        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body writes nothing and leaves any earlier file for this id in
                    // place.
                    val data = response.body?.bytes()
                    data?.let { d ->
                        val file = File(application.cacheDir, "$mediaId.jpeg")
                        if (file.exists()) {
                            file.delete()
                        }
                        val fos = FileOutputStream(file)
                        fos.write(d)
                        fos.flush()
                        fos.close()
                    }
                } catch (e: Exception) {
                    // Any error while reading the body or writing the file is only logged.
                    Log.e("com.fennobex.log", "E: ${e.localizedMessage}")
                }
            }
        })
    }
    /**
     * Reads the file written by downloadImageForMedia; returns null when it is absent, and
     * BitmapFactory.decodeFile also yields null when the bytes cannot be decoded.
     */
    fun imageForMediaId(mediaId: Int): Bitmap? {
        val imageFile = File(application.cacheDir, "$mediaId.jpeg")
        return if (imageFile.exists()) {
            val options = BitmapFactory.Options()
            BitmapFactory.decodeFile(imageFile.absolutePath, options)
        } else {
            null
        }
    }
    /**
     * Considers completed downloads only. Entries whose data cannot be decoded give a null id and
     * never match, and if several share an id the first in cursor order wins.
     */
    fun downloadForMediaId(mediaId: Int): Download? {
        val downloadCursor = downloadManager.downloadIndex.getDownloads(Download.STATE_COMPLETED)
        val downloadList = mutableListOf<Download>()
        // For an empty cursor isAfterLast is already true, so the loop adds nothing and find
        // returns null.
        downloadCursor.moveToFirst()
        while (!downloadCursor.isAfterLast) {
            downloadList.add(downloadCursor.download)
            downloadCursor.moveToNext()
        }
        downloadCursor.close()
        return downloadList.find {
            EncriptaDownloaderMedia.fromByteArray(it.request.data)?.id == mediaId
        }
    }
    /**
     * Same scan as downloadForMediaId but limited to STATE_DOWNLOADING, so a queued, stopped or
     * completed download for the id yields null.
     */
    fun ongoingDownloadForMediaId(mediaId: Int): Download? {
        val downloadCursor = downloadManager.downloadIndex.getDownloads(Download.STATE_DOWNLOADING)
        val downloadList = mutableListOf<Download>()
        downloadCursor.moveToFirst()
        while (!downloadCursor.isAfterLast) {
            downloadList.add(downloadCursor.download)
            downloadCursor.moveToNext()
        }
        downloadCursor.close()
        return downloadList.find {
            EncriptaDownloaderMedia.fromByteArray(it.request.data)?.id == mediaId
        }
    }
    fun progressForMediaId(mediaId: Int): Double {
        // A completed download reports 100.0; otherwise the matching download's percentDownloaded
        // (0 to 100) is returned, or -1.0 when none is downloading.
        downloadForMediaId(mediaId)?.let { return 100.0 }
        // Reached only when no completed download matches the id.
        val downloadCursor = downloadManager.downloadIndex.getDownloads(Download.STATE_DOWNLOADING)
        val downloadList = mutableListOf<Download>()
        downloadCursor.moveToFirst()
        while (!downloadCursor.isAfterLast) {
            downloadList.add(downloadCursor.download)
            downloadCursor.moveToNext()
        }
        downloadCursor.close()
        return downloadList.find {
            EncriptaDownloaderMedia.fromByteArray(it.request.data)?.id == mediaId
        }?.percentDownloaded?.toDouble() ?: -1.0
    }
    /**
     * Searches only active downloads, so a queued or completed download for the id is left
     * untouched.
     */
    fun cancelDownloadForMediaId(mediaId: Int) {
        val downloadCursor = downloadManager.downloadIndex.getDownloads(Download.STATE_DOWNLOADING)
        val downloadList = mutableListOf<Download>()
        downloadCursor.moveToFirst()
        while (!downloadCursor.isAfterLast) {
            downloadList.add(downloadCursor.download)
            downloadCursor.moveToNext()
        }
        downloadCursor.close()
        val downloadId = downloadList.find {
            EncriptaDownloaderMedia.fromByteArray(it.request.data)?.id == mediaId
        }?.request?.id
        // A null id would stop every download, so only a matching one is stopped
        downloadId?.let { downloadManager.setStopReason(it, Download.STATE_STOPPED) }
    }
    /**
     * Unlike clearOldDownloads this also includes STATE_COMPLETED, so finished media is deleted
     * from the cache as well. Each download is stopped and then removed; an exception ends the
     * loop, leaving later downloads in place, and is only logged.
     */
    fun clearAllDownloads() {
        try {
            val downloadCursor = downloadManager.downloadIndex.getDownloads(Download.STATE_DOWNLOADING, Download.STATE_RESTARTING, Download.STATE_QUEUED, Download.STATE_COMPLETED)
            val downloadList = mutableListOf<Download>()
            downloadCursor.moveToFirst()
            while (!downloadCursor.isAfterLast) {
                downloadList.add(downloadCursor.download)
                downloadCursor.moveToNext()
            }
            downloadCursor.close()
            downloadList.forEach { d ->
                downloadManager.setStopReason(d.request.id, Download.STATE_STOPPED)
                downloadManager.removeDownload(d.request.id)
            }
        } catch (e: Exception) {
            Log.e("com.fennobex.log", "[EncriptaDownloader#clearOldDownloads] Exception: ${e.localizedMessage}")
        }
    }

    /**
     * Returns completed downloads only, copied out of the cursor into a list that stays usable
     * after the cursor is closed.
     */
    fun allDownloads(): List<Download> {
        val downloadCursor = downloadManager.downloadIndex.getDownloads(Download.STATE_COMPLETED)
        val downloadList = mutableListOf<Download>()
        downloadCursor.moveToFirst()
        while (!downloadCursor.isAfterLast) {
            downloadList.add(downloadCursor.download)
            downloadCursor.moveToNext()
        }
        downloadCursor.close()
        return downloadList
    }

    /**
     * Called from init on every construction: downloads left queued, restarting or downloading by
     * an earlier session are discarded, while completed ones survive.
     */
    private fun clearOldDownloads() {
        try {
            val downloadCursor = downloadManager.downloadIndex.getDownloads(Download.STATE_DOWNLOADING, Download.STATE_RESTARTING, Download.STATE_QUEUED)
            val downloadList = mutableListOf<Download>()
            downloadCursor.moveToFirst()
            while (!downloadCursor.isAfterLast) {
                downloadList.add(downloadCursor.download)
                downloadCursor.moveToNext()
            }
            downloadCursor.close()
            downloadList.forEach { d ->
                downloadManager.setStopReason(d.request.id, Download.STATE_STOPPED)
                downloadManager.removeDownload(d.request.id)
            }
        } catch (e: Exception) {
            Log.e("com.fennobex.log", "[EncriptaDownloader#clearOldDownloads] Exception: ${e.localizedMessage}")
        }
    }
}
