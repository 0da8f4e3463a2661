// Local replacement of the OTTVS API server, for tests and the start command; not the real service.
package localserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Answers `POST /<Endpoint>` (a JSON body carrying "AuthenticationTicket") with
 * `{"<Endpoint>Result": {"Result": 0, ...}}`, and `GET /files/...` with the files of the class-path
 * folder localserver/data/files, and refuses (403) every licence request at `/widevine`, the Widevine
 * licence server's stand-in. It stands in for the heartbeat host too: `POST /heartbeat/beat` and
 * `/heartbeat/beatLive` keep the beat (what is still playing, and where a title was left). It also
 * stands in for the postcode service (`GET /ws/<8 digits>/json`, from the postcodes of the data) and
 * for the version file (`GET /app/android.json`, [storeVersion]), and for the outside hosts that the
 * connection diagnostics ask (`GET /diagnostics/<host><path>`). Strings starting with "/files/"
 * in an answer get this server's base URL in front. Each instance keeps its own state, loaded from localserver/data/catalogue.json
 * by [start].
 */
class LocalOTTVSServer {
    /** Billing stand-in: /PurchaseItem answers unpaid unless a test sets this. */
    @Volatile
    var paymentsApproved: Boolean = false

    /** Holds stream segments: while set, a request for a .m4s file waits (20 s at most) until a test counts it down. */
    @Volatile
    var segmentGate: CountDownLatch? = null

    /** The version file's Android.storeVersion: the app's own versionName (no lock) unless a test sets another. */
    @Volatile
    var storeVersion: String = br.com.evvonex.android.BuildConfig.VERSION_NAME

    /** The clock that ages the heartbeats; under Robolectric, the looper clock that paces them. */
    @Volatile
    var beatClock: () -> Long = System::currentTimeMillis

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var endpoints: Endpoints? = null
    private var baseURL = ""
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    /** Starts on 127.0.0.1 and a free port; returns the base URL, like http://127.0.0.1:PORT. */
    @Synchronized
    fun start(): String {
        if (server != null) return baseURL
        val catalogue = Catalogue.load()
        endpoints = Endpoints(catalogue, { paymentsApproved }, { beatClock() })
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        val pool = Executors.newCachedThreadPool { Thread(it, "LocalOTTVSServer").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        executor = pool
        baseURL = "http://127.0.0.1:${http.address.port}"
        return baseURL
    }

    /** The machine ids that /JoinDomain has joined to the user's domain. */
    fun joinedDevices(userId: Int): Set<String> = endpoints?.joinedDevices(userId) ?: emptySet()

    /** The heartbeats received from the user, oldest first. */
    fun beats(userId: Int): List<JsonObject> = endpoints?.beats(userId) ?: emptyList()

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        endpoints = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        try {
            if (path.startsWith("/files/") && (method == "GET" || method == "HEAD")) return serveFile(exchange, path)
            if (path == "/widevine") return send(exchange, 403, "text/plain", "Licence refused")
            if (path.startsWith("/diagnostics/") && method == "GET") return diagnostics(exchange, path.removePrefix("/diagnostics/"))
            val endpoints = endpoints ?: return send(exchange, 503, "text/plain", "Stopped")
            if (method == "GET" && path == "/app/android.json")
                return send(exchange, 200, "application/json; charset=utf-8", gson.toJson(obj("Android" to obj("storeVersion" to storeVersion))))
            val cep = Regex("/ws/([^/]*)/json").matchEntire(path)?.groupValues?.get(1)
            if (method == "GET" && cep != null) {
                if (!cep.matches(Regex("\\d{8}"))) return send(exchange, 400, "text/plain", "CEP inválido")
                return send(exchange, 200, "application/json; charset=utf-8", gson.toJson(synchronized(endpoints) { endpoints.postcode(cep) }))
            }
            if (path == "/heartbeat/beat" || path == "/heartbeat/beatLive") {
                if (method != "POST") return send(exchange, 405, "text/plain", "Use POST")
                val beat = jsonBody(exchange)
                if (beat == null || !synchronized(endpoints) { endpoints.beat(beat, live = path.endsWith("Live")) })
                    return send(exchange, 400, "text/plain", "A beat needs userId and mediaId or liveEventId")
                return send(exchange, 200, "application/json; charset=utf-8", "{}")
            }
            val handler = endpoints.handlers[path.removePrefix("/")] ?: return send(exchange, 404, "text/plain", "Not found")
            if (method != "POST") return send(exchange, 405, "text/plain", "Use POST")
            val body = jsonBody(exchange)
            if (body?.str("AuthenticationTicket").isNullOrEmpty()) return send(exchange, 400, "text/plain", "A JSON body with AuthenticationTicket is required")
            val result = synchronized(endpoints) { handler(body!!) }
            val answer = JsonObject().apply { add("${path.removePrefix("/")}Result", withBaseURL(result)) }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer))
        } catch (e: Exception) {
            send(exchange, 500, "text/plain", e.toString())
        }
    }

    /** The outside hosts that the connection diagnostics ask, each under its own name: `<host><path>`. */
    private fun diagnostics(exchange: HttpExchange, address: String) = when (address) {
        "api.ipify.org", "api6.ipify.org" ->
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(obj("ip" to exchange.remoteAddress.address.hostAddress)))
        "www.apple.com/", "www.android.com/" -> send(exchange, 200, "text/html; charset=utf-8", "<html><body>${address.removeSuffix("/")}</body></html>")
        "api.streamthree.example/" -> send(exchange, 200, "text/html; charset=utf-8", "<html><body>Online - WarmUp (v. $VERSION)</body></html>")
        "cdn.streamone.example/speedtest.bin", "cdn.streamtwo.example/speedtest.bin", "cdn.streamthree.example/speedtest.bin" ->
            send(exchange, 200, "application/octet-stream", ByteArray(8 * 1024 * 1024) { it.toByte() })
        else -> send(exchange, 404, "text/plain", "Not found")
    }

    private fun jsonBody(exchange: HttpExchange): JsonObject? =
        runCatching { JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject }.getOrNull()

    private fun serveFile(exchange: HttpExchange, path: String) {
        val relative = path.removePrefix("/files/")
        if (relative.endsWith(".m4s")) segmentGate?.await(20, TimeUnit.SECONDS)
        val bytes = relative.takeIf { it.split('/').none { part -> part.isEmpty() || part == "." || part == ".." } }
            ?.let { LocalOTTVSServer::class.java.getResourceAsStream("/localserver/data/files/$it") }
            ?.use { it.readBytes() }
            ?: return send(exchange, 404, "text/plain", "Not found")
        val type = when (relative.substringAfterLast('.')) {
            "png" -> "image/png"
            "vtt" -> "text/vtt; charset=utf-8"
            "mpd" -> "application/dash+xml"
            "m3u8" -> "application/vnd.apple.mpegurl"
            "mp4", "m4s" -> "video/mp4"
            "ts" -> "video/mp2t"
            "json" -> "application/json"
            else -> "application/octet-stream"
        }
        send(exchange, 200, type, bytes)
    }

    private fun send(exchange: HttpExchange, status: Int, contentType: String, text: String) =
        send(exchange, status, contentType, text.toByteArray(Charsets.UTF_8))

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        val head = exchange.requestMethod == "HEAD"
        if (head) exchange.responseHeaders.set("Content-Length", bytes.size.toString())
        exchange.sendResponseHeaders(status, if (head || bytes.isEmpty()) -1 else bytes.size.toLong())
        if (!head) exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** This stand-in's own version, which the API host's warm-up page names. */
        const val VERSION = "1.0"
    }

    /** A copy of [element] whose "/files/..." strings point at this server. */
    private fun withBaseURL(element: JsonElement): JsonElement = when {
        element.isJsonObject -> JsonObject().also { copy -> element.asJsonObject.entrySet().forEach { (k, v) -> copy.add(k, withBaseURL(v)) } }
        element.isJsonArray -> JsonArray().also { copy -> element.asJsonArray.forEach { copy.add(withBaseURL(it)) } }
        element.isJsonPrimitive && element.asJsonPrimitive.isString && element.asString.startsWith("/files/") -> JsonPrimitive(baseURL + element.asString)
        else -> element
    }
}
