// In-memory state of the local API server (LocalOTTVSServer.kt), loaded from data/catalogue.json; not the real service.
package localserver

import com.fennobex.encriptaCrypto.EncriptaCrypto
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal const val HOUR = 3_600_000L
private const val RENTAL_HOURS = 48

internal class Account(val user: JsonObject, var password: String, val subscriptions: JsonArray) {
    val id get() = user.int("UserId")!!
    private val active get() = subscriptions.filter { it.isJsonObject && it.asJsonObject.int("Status") == 0 }.map { it.asJsonObject }
    val planBits get() = active.fold(0) { bits, s -> bits or (s.int("PlanBitwiseId") ?: 0) }
    val displays get() = active.mapNotNull { it.int("Displays") }.maxOrNull() ?: 1
    fun matches(login: String) = listOf("UserName", "Email").any { user.str(it).equals(login.trim(), ignoreCase = true) }
}

internal class Order(val orderId: Int, val itemId: Int, val userId: Int, val mediaId: Int, val purchaseType: Int, val time: Long)
internal class Recent(val userId: Int, val mediaId: Int, var time: Long, var lastPosition: Int)
/** A heartbeat as received: [stream] is "m<media id>" or "l<live event id>", [time] on the server's beat clock. */
internal class Beat(val userId: Int, val stream: String, val time: Long, val body: JsonObject)

/** Why a user may play a title. transactionType: 1 rent, 2 buy, 3 subscription, 0 free. */
internal class Grant(val transactionType: Int, val order: Order?, val label: String)

internal class Catalogue(data: JsonObject) {
    private val started = System.currentTimeMillis()
    /**
     * Live event and grid times are kept as hour offsets from the hour the server started, so
     * every run shows the schedule around the present rather than at fixed dates: with a start at
     * 10:40, StartHours 2 gives 12:00 and EndHours 3 gives 13:00.
     */
    private val hourStart = started - started % HOUR
    private val key = SecretKeySpec(EncriptaCrypto.defaultKey(), 0, 16, "AES")

    val plans = data.objects("SubscriptionPlans")
    val accounts = data.objects("Users").map {
        Account(it.obj("User")!!.deepCopy(), it.str("Password")!!, it.arr("Subscriptions")?.deepCopy() ?: JsonArray())
    }.toMutableList()
    val socialTokens = data.objects("SocialTokens")
    val giftCodes = data.objects("GiftCodes")
    val postcodes = data.objects("Postcodes")
    val sections = data.objects("Sections")
    val banners = data.objects("Banners")
    val channels = data.objects("Channels")
    val liveEvents = data.objects("LiveEvents")
    val liveEventGrids = data.objects("LiveEventGrids")
    val medias: Map<Int, JsonObject> = data.objects("Medias").associate {
        it.int("Id")!! to merge(data.obj("MediaDefaults")?.obj(it.str("Type")!!), it)
    }
    /** Children of each media, in SerieInfo.Position order. */
    val children: Map<Int, List<Int>> = medias.values.filter { it.int("ParentId") != null }
        .sortedBy { it.obj("SerieInfo")?.int("Position") ?: 0 }
        .groupBy({ it.int("ParentId")!! }) { it.int("Id")!! }

    private var orderSeq = 5001
    private var itemSeq = 9001
    /**
     * Order and item ids are counted from 5001 and 9001 on each run. Accounts, orders, recents,
     * lists, ratings, cards, devices and beats live only in memory, so anything the endpoints
     * change is lost when the server stops.
     */
    val orders = data.objects("Orders").map {
        Order(orderSeq++, itemSeq++, it.int("UserId")!!, it.int("MediaId")!!, it.int("PurchaseType")!!, hoursAgo(it))
    }.toMutableList()
    val recents = data.objects("Recents").map {
        Recent(it.int("UserId")!!, it.int("MediaId")!!, hoursAgo(it), it.int("LastPosition") ?: 0)
    }.toMutableList()
    val wishes = userLists(data.objects("Wishes"))
    val bests = userLists(data.objects("Bests"))
    /** media id -> user id -> rating (0-10) */
    val ratings = HashMap<Int, HashMap<Int, Double>>()
    /** user id -> masked card number */
    val cards = HashMap<Int, String>()
    /** user id -> machine id -> alias */
    val devices = HashMap<Int, MutableMap<String, String>>()
    /** The heartbeats received, oldest first. */
    val beats = mutableListOf<Beat>()

    private fun hoursAgo(o: JsonObject) = started - (o.int("HoursAgo") ?: 0) * HOUR
    private fun userLists(items: List<JsonObject>) = HashMap<String, LinkedHashSet<Int>>().apply {
        items.forEach { getOrPut(listKey(it.int("UserId")!!, it.str("ProfileId"))) { LinkedHashSet() }.add(it.int("MediaId")!!) }
    }

    /** Records one order of the given (media id, purchase type) items; returns its OrderId. */
    fun addOrder(userId: Int, items: List<Pair<Int, Int>>): Int {
        val orderId = orderSeq++
        items.forEach { (mediaId, type) -> orders += Order(orderId, itemSeq++, userId, mediaId, type, now()) }
        return orderId
    }

    /** Makes the title the user's latest recent, left at [position] (ms) when given. */
    fun played(userId: Int, mediaId: Int, position: Int? = null) {
        val recent = recents.find { it.userId == userId && it.mediaId == mediaId } ?: Recent(userId, mediaId, 0, 0).also { recents += it }
        recent.time = now()
        if (position != null) recent.lastPosition = position
    }

    fun listKey(userId: Int, profileId: String?) = "$userId/${profileId ?: ""}"
    fun account(id: Int) = accounts.find { it.id == id }
    fun accountByEnc(hex: String?) = decryptHex(hex)?.trim()?.toIntOrNull()?.let(::account)
    fun now() = System.currentTimeMillis()

    // Crypto: uppercase hex of AES/CBC, key and IV the first 16 bytes of EncriptaCrypto.defaultKey().
    private fun cipher(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, key, IvParameterSpec(key.encoded)) }
    fun encryptHex(text: String) = cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02X".format(it) }
    fun decryptHex(hex: String?): String? = runCatching {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(hex!!.chunked(2).map { it.toInt(16).toByte() }.toByteArray()), Charsets.UTF_8)
    }.getOrNull()

    // Media relations.
    fun lineage(id: Int): List<Int> = generateSequence(id) { medias[it]?.int("ParentId") }.toList()
    fun type(id: Int) = medias[id]?.int("Type") ?: 0
    fun enabled(id: Int) = lineage(id).all { medias[it]?.bool("Enabled") != false }
    fun kids(id: Int) = lineage(id).any { medias[it]?.bool("IsKids") == true }
    fun price(id: Int) = lineage(id).firstNotNullOfOrNull { medias[it]?.obj("Price") }
    fun genres(id: Int) = medias[id]?.obj("Metadata")?.objects("Genres")?.mapNotNull { it.str("Name") } ?: emptyList()

    fun texts(id: Int, criterion: String): List<String> {
        val m = medias[id] ?: return emptyList()
        return when (criterion) {
            "Name" -> listOfNotNull(m.str("FullTitle"))
            "OriginalName" -> listOfNotNull(m.str("OriginalName"))
            "Actor" -> m.obj("Metadata")?.objects("Actors")?.mapNotNull { it.str("Name") } ?: emptyList()
            "Director" -> m.obj("Metadata")?.objects("Directors")?.mapNotNull { it.str("Name") } ?: emptyList()
            else -> emptyList()
        }
    }

    fun sectionMedias(sectionId: Int?): List<Int> {
        val section = sections.find { it.int("Id") == sectionId } ?: return emptyList()
        val genre = section.str("Genre")
        return if (genre != null) medias.keys.filter { genre in genres(it) } else section.ints("MediaIds").filter { it in medias }
    }

    /** Titles sharing a genre with the media (or its nearest ancestor with genres), itself excluded. */
    fun related(id: Int?): List<Int> {
        val lineage = id?.takeIf { it in medias }?.let(::lineage) ?: return emptyList()
        val wanted = lineage.map(::genres).firstOrNull { it.isNotEmpty() } ?: return emptyList()
        return medias.keys.filter { it !in lineage && genres(it).any(wanted::contains) }
    }

    /** The episodes of the media's series in order (seasons by position, then episodes), or just the media. */
    fun playlist(id: Int): List<Int> {
        if (type(id) != 4) return listOf(id)
        fun episodes(of: Int): List<Int> = (children[of] ?: emptyList()).flatMap { if (type(it) == 4) listOf(it) else episodes(it) }
        return episodes(lineage(id).last()).filter(::enabled)
    }

    // Entitlement.
    fun orderValid(o: Order) = o.purchaseType == 2 || now() - o.time < RENTAL_HOURS * HOUR

    fun access(account: Account, id: Int): Grant? {
        val price = price(id)
        if ((price?.int("FreePrice") ?: 0) > 0) return Grant(0, null, "Título gratuito")
        if ((price?.int("SVODPrice") ?: 0) and account.planBits != 0) return Grant(3, null, "Incluído no seu plano")
        val lineage = lineage(id)
        val order = orders.filter { it.userId == account.id && it.mediaId in lineage && orderValid(it) }
            .maxWithOrNull(compareBy({ it.purchaseType }, { it.time })) ?: return null
        return Grant(order.purchaseType, order, orderLabel(order))
    }

    fun orderLabel(o: Order) = when {
        o.purchaseType == 2 -> "Comprado"
        orderValid(o) -> "Alugado até ${format(o.time + RENTAL_HOURS * HOUR, "dd/MM/yyyy HH:mm")}"
        else -> "Aluguel expirado"
    }

    fun license(message: String?, playable: Boolean) =
        obj("Message" to message, "RestrictDownload" to false, "Action" to if (playable) "Play" else "Buy")

    // JSON of the answers.
    fun mediaJson(id: Int, viewer: Account?, profileId: String?, childs: List<JsonObject>? = null): JsonObject {
        val m = medias.getValue(id).deepCopy()
        listOf("Enabled", "IsKids", "OriginalName").forEach { m.remove(it) }
        if (!m.has("Price")) price(id)?.let { m.add("Price", it.deepCopy()) }
        m.obj("Metadata")?.let { metadata ->
            val votes = ratings[id]?.values.orEmpty().toList()
            if (votes.isNotEmpty()) {
                val all = listOfNotNull(metadata.double("AverageRating")) + votes
                metadata.addProperty("AverageRating", all.average())
            }
        }
        if (childs != null) m.add("Childs", el(childs))
        if (viewer != null) {
            m.addProperty("IsWish", wishes[listKey(viewer.id, profileId)]?.contains(id) == true)
            m.addProperty("IsBest", bests[listKey(viewer.id, profileId)]?.contains(id) == true)
            val recent = recents.find { it.userId == viewer.id && it.mediaId == id }
            val canPlay = access(viewer, id) != null
            val status = when {
                canPlay && recent != null -> 3
                canPlay -> 1
                recent != null -> 2
                else -> 0
            }
            m.add("PlayDetails", obj("LastPosition" to (recent?.lastPosition ?: 0), "Status" to status))
        }
        return m
    }

    fun liveEventJson(event: JsonObject): JsonObject {
        val e = event.deepCopy()
        val start = e.int("StartHours") ?: 0
        val end = e.int("EndHours") ?: 1
        listOf("LiveLocationIds", "StartHours", "EndHours").forEach { e.remove(it) }
        val pattern = "yyyy-MM-dd'T'HH:mm:ss"
        listOf("dateInit", "dateUnlockSign").forEach { e.addProperty(it, liveTime(start, pattern)); e.addProperty("${it}String", liveTime(start, pattern)) }
        e.addProperty("dateEnd", liveTime(end, pattern)); e.addProperty("dateEndString", liveTime(end, pattern))
        e.addProperty("dateInitFeatured", liveTime(start - 24, pattern)); e.addProperty("dateInitFeaturedString", liveTime(start - 24, pattern))
        e.addProperty("dateEndFeatured", liveTime(end, pattern)); e.addProperty("dateEndFeaturedString", liveTime(end, pattern))
        return e
    }

    fun liveEventGridJson(grid: JsonObject): JsonObject {
        val g = grid.deepCopy()
        g.remove("LiveGroupId")
        g.add("LiveGridList", el(g.objects("LiveGridList").map { item ->
            val start = item.int("StartHours") ?: 0
            val end = item.int("EndHours") ?: 1
            item.remove("StartHours"); item.remove("EndHours")
            val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS"
            item.addProperty("CurrentDate", liveTime(start, pattern)); item.addProperty("CurrentDateString", liveTime(start, pattern))
            item.addProperty("EndTime", liveTime(end, pattern)); item.addProperty("EndTimeString", liveTime(end, pattern))
            item.addProperty("HourInit", liveTime(start, "HH:mm")); item.addProperty("HourInitString", liveTime(start, "HH:mm"))
            item
        }))
        return g
    }

    private fun liveTime(hours: Int, pattern: String) = format(hourStart + hours * HOUR, pattern)

    private fun format(time: Long, pattern: String) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("America/Sao_Paulo") }.format(Date(time))

    companion object {
        fun load(): Catalogue {
            val stream = LocalOTTVSServer::class.java.getResourceAsStream("/localserver/data/catalogue.json")
                ?: throw IllegalStateException("localserver/data/catalogue.json is not on the class path")
            return Catalogue(stream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject })
        }

        /** Lower case without accents, for text search. */
        fun fold(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase(Locale.ROOT)
    }
}
