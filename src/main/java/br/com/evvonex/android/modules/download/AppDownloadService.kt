/*
 * Runs downloads as an ExoPlayer foreground DownloadService. It uses notification id 1, updates at
 * ExoPlayer's default interval, and posts on the downloader's channel under the app's channel name
 * with no channel description resource (0).
 */
package br.com.evvonex.android.modules.download

import android.app.Notification
import br.com.evvonex.android.R
import com.fennobex.encriptaDownloader.EncriptaDownloader
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler

/**
 * The service EncriptaDownloader sends its downloads to: it runs the downloader's DownloadManager
 * and shows its progress in a notification on the downloader's channel.
 */
class AppDownloadService : DownloadService(
    1,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    EncriptaDownloader.DOWNLOAD_NOTIFICATION_CHANNEL_ID,
    R.string.download_notification_channel_name,
    0
) {
    /**
     * Both overrides use !!, so EncriptaDownloader.default must be set before the service starts,
     * or these calls throw.
     */
    override fun getDownloadManager(): DownloadManager = EncriptaDownloader.default!!.downloadManager

    // No scheduler: downloads waiting for the network resume when the app runs again.
    override fun getScheduler(): Scheduler? = null

    /**
     * The two nulls are the content intent and the message, so the notification carries only the
     * icon and the downloads' progress.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>): Notification =
        EncriptaDownloader.default!!.downloadNotificationHelper
            .buildProgressNotification(this, R.drawable.download_notification_icon, null, null, downloads)
}
