/*
 * Shadows of CastContext, SessionManager, Session, CastSession and RemoteMediaClient hand out the
 * instances CastDevice keeps and send their calls to it. CastDevice creates each framework object
 * once, skipping its real constructor, and the shadowed getters always return those same objects.
 * Sends and media commands append to its lists and move its play position. The position is a start
 * value plus the uptime at which it began, so it advances with the Robolectric clock only while
 * playing. Because the object survives between tests, a test should call reset first.
 */
package testing

import android.content.Context
import android.os.SystemClock
import androidx.mediarouter.media.MediaRouteSelector
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for a Cast device, which this host has none of (nor Google Play services): with these
 * shadows installed, the Cast framework's shared context holds one session with the device. As a
 * receiver would, it keeps the messages sent to it and the media and options it was loaded with;
 * after a load with autoplay it plays from the given position, which runs on with the looper clock
 * while it plays; pause, play and seek act on it. Its stream duration is the one a test gives it, and
 * [receive] sends a message from the receiver on a namespace. Only a test that installs the shadows
 * (`@Config(shadows = [CastDeviceShadow::class, CastSessionManagerShadow::class,
 * CastSessionBaseShadow::class, CastSessionShadow::class, CastMediaClientShadow::class])`) has a
 * session.
 */
object CastDevice {
    /** The messages the receiver got, namespace and text, in order. */
    val messages = mutableListOf<Pair<String, String>>()

    /** Each load, the media and its options, in order. */
    val loads = mutableListOf<Pair<MediaInfo, MediaLoadOptions>>()

    /** The cast state listeners added to the shared context and not removed. */
    val stateListeners = mutableListOf<CastStateListener>()

    /**
     * Returned unchanged by getStreamDuration; nothing in this file changes it except a test or
     * reset.
     */
    var streamDuration = 0L
    var playing = false
        private set
    private var positionAtStart = 0L
    private var startedAt = 0L
    /**
     * One callback per namespace; registering again for the same namespace replaces the earlier
     * one.
     */
    private val callbacks = mutableMapOf<String, Cast.MessageReceivedCallback>()

    /**
     * After a seek to 5000 at uptime 1000, the position while playing at uptime 3000 is 7000;
     * while paused it stays 5000.
     */
    val position: Long get() = positionAtStart + if (playing) SystemClock.uptimeMillis() - startedAt else 0

    /** A message from the receiver on [namespace], handed to the callbacks the sender set for it. */
    fun receive(namespace: String, message: String) = callbacks.getValue(namespace).onMessageReceived(null, namespace, message)

    /**
     * Lazy, so each object is made on first use and then shared: the shadowed getters return the
     * same instance every time.
     */
    internal val context: CastContext by lazy { bare<CastContext>() }
    internal val sessionManager: SessionManager by lazy { bare<SessionManager>() }
    internal val session: CastSession by lazy { bare<CastSession>() }
    internal val mediaClient: RemoteMediaClient by lazy { bare<RemoteMediaClient>() }

    /** An instance whose constructor the shadow leaves out (its arguments are the framework's internals). */
    private inline fun <reified T> bare(): T = T::class.java.declaredConstructors.first().run {
        isAccessible = true
        newInstance(*arrayOfNulls<Any>(parameterCount)) as T
    }

    internal fun load(media: MediaInfo, options: MediaLoadOptions) {
        loads += media to options
        // The seek comes before the play flag, so the position counts from the load position and
        // startedAt is the moment of the load.
        seek(options.playPosition)
        playing = options.autoplay
    }

    internal fun setPlaying(play: Boolean) {
        // Elapsed time is folded into positionAtStart before the flag changes, so pausing keeps
        // the reached position and playing again continues from it.
        positionAtStart = position
        startedAt = SystemClock.uptimeMillis()
        playing = play
    }

    internal fun seek(to: Long) {
        // The play state is left as it was; a seek while playing keeps running from the new
        // position.
        positionAtStart = to
        startedAt = SystemClock.uptimeMillis()
    }

    internal fun setCallbacks(namespace: String, callback: Cast.MessageReceivedCallback) {
        callbacks[namespace] = callback
    }

    /** A device fresh from the box: Robolectric keeps this object from one test to the next. */
    fun reset() {
        // The framework instances are not recreated here; they stay shared across tests.
        messages.clear()
        loads.clear()
        callbacks.clear()
        stateListeners.clear()
        streamDuration = 0
        playing = false
        positionAtStart = 0
    }
}

/** The receiver's answer to a media request: done. */
private fun done(): PendingResult<RemoteMediaClient.MediaChannelResult> = PendingResults.immediatePendingResult(object : RemoteMediaClient.MediaChannelResult {
    override fun getStatus() = Status.RESULT_SUCCESS
    override fun getCustomData(): JSONObject? = null
    override fun getMediaError() = null
})

@Implements(CastContext::class)
class CastDeviceShadow {
    @Implementation
    fun __constructor__(context: Context?, options: CastOptions?, providers: List<SessionProvider>?) {}

    @Implementation
    fun getSessionManager(): SessionManager = CastDevice.sessionManager

    /** The routes the Cast button offers: none, the session being already there. */
    @Implementation
    fun getMergedSelector(): MediaRouteSelector = MediaRouteSelector.EMPTY

    @Implementation
    fun addCastStateListener(listener: CastStateListener) {
        CastDevice.stateListeners += listener
    }

    @Implementation
    fun removeCastStateListener(listener: CastStateListener) {
        CastDevice.stateListeners -= listener
    }

    @Implementation
    fun getCastState(): Int = CastState.CONNECTED

    companion object {
        /**
         * JvmStatic gives a static method, so the shadow matches the static getSharedInstance it
         * replaces.
         */
        @JvmStatic
        @Implementation
        fun getSharedInstance(): CastContext = CastDevice.context
    }
}

@Implements(SessionManager::class)
class CastSessionManagerShadow {
    @Implementation
    fun __constructor__(service: com.google.android.gms.cast.framework.zzt?, context: Context?) {}

    @Implementation
    fun getCurrentSession(): Session = CastDevice.session

    /**
     * Both getters return the same single session.
     */
    @Implementation
    fun getCurrentCastSession(): CastSession = CastDevice.session
}

@Implements(Session::class)
open class CastSessionBaseShadow {
    @Implementation
    fun __constructor__(context: Context?, category: String?, sessionId: String?) {}
}

@Implements(CastSession::class)
class CastSessionShadow : CastSessionBaseShadow() {
    @Implementation
    fun __constructor__(
        context: Context?, category: String?, sessionId: String?, options: CastOptions?,
        api: com.google.android.gms.internal.cast.zzq?, listener: com.google.android.gms.cast.framework.media.internal.zzk?
    ) {}

    @Implementation
    fun sendMessage(namespace: String, message: String): PendingResult<Status> {
        CastDevice.messages += namespace to message
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS)
    }

    @Implementation
    fun setMessageReceivedCallbacks(namespace: String, callback: Cast.MessageReceivedCallback) = CastDevice.setCallbacks(namespace, callback)

    @Implementation
    fun getRemoteMediaClient(): RemoteMediaClient = CastDevice.mediaClient
}

@Implements(RemoteMediaClient::class)
class CastMediaClientShadow {
    @Implementation
    fun __constructor__(channel: com.google.android.gms.cast.internal.zzah?) {}

    @Implementation
    fun load(media: MediaInfo, options: MediaLoadOptions): PendingResult<RemoteMediaClient.MediaChannelResult> {
        CastDevice.load(media, options)
        return done()
    }

    @Implementation
    fun play(): PendingResult<RemoteMediaClient.MediaChannelResult> = done().also { CastDevice.setPlaying(true) }

    @Implementation
    fun pause(): PendingResult<RemoteMediaClient.MediaChannelResult> = done().also { CastDevice.setPlaying(false) }

    @Implementation
    fun seek(options: MediaSeekOptions): PendingResult<RemoteMediaClient.MediaChannelResult> = done().also { CastDevice.seek(options.position) }

    @Implementation
    fun getMediaStatus(): MediaStatus? = CastDevice.loads.lastOrNull()?.let {
        MediaStatus(JSONObject().put("mediaSessionId", 1).put("playerState", if (CastDevice.playing) "PLAYING" else "PAUSED"))
    }

    @Implementation
    fun getStreamDuration(): Long = CastDevice.streamDuration

    /**
     * Read from CastDevice's clock-based position, so it moves as the looper clock advances while
     * playing.
     */
    @Implementation
    fun getApproximateStreamPosition(): Long = CastDevice.position
}
