// Endpoints of the local API server (LocalOTTVSServer.kt): request body in, "<Endpoint>Result" object out; not the real service.
package localserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal class Endpoints(private val c: Catalogue, private val paymentsApproved: () -> Boolean, private val beatClock: () -> Long) {

    val handlers: Map<String, (JsonObject) -> JsonObject> = mapOf(
        "Login" to ::login,
        "LoginEssentials" to ::login,
        "AddSimpleUser" to ::addSimpleUser,
        "UpdateUser" to ::updateUser,
        "Forgotten" to ::forgotten,
        "SocialLogin" to ::socialLogin,
        "JoinDomain" to ::joinDomain,
        "CheckUserPendingInfo" to ::checkUserPendingInfo,
        "ListSection" to ::listSection,
        "ListBanner" to ::listBanner,
        "FindChannel" to ::findChannel,
        "GetLivesByLocation" to ::getLivesByLocation,
        "GetLiveEvent" to ::getLiveEvent,
        "FindLiveGridByGroup" to ::findLiveGridByGroup,
        "FindMedia" to { b: JsonObject -> query(b, null) },
        "FindMediaWish" to { b: JsonObject -> userList(b, c.wishes) },
        "FindMediaBest" to { b: JsonObject -> userList(b, c.bests) },
        "SetWish" to { b: JsonObject -> setList(b, c.wishes) },
        "SetBest" to { b: JsonObject -> setList(b, c.bests) },
        "SetRating" to ::setRating,
        "GetHistory" to ::getHistory,
        "Entitle" to ::entitle,
        "GetConcurrent" to ::getConcurrent,
        "GetPlayerPlaylist" to ::getPlayerPlaylist,
        "GetSubscriptionPlan" to { _: JsonObject -> ok("SubscriptionPlans" to c.plans) },
        "IsCardSaved" to ::isCardSaved,
        "GetFuncodeDetails" to ::getFuncodeDetails,
        "PurchaseItem" to ::purchaseItem
    )

    private fun ok(vararg pairs: Pair<String, Any?>) = obj("Result" to 0, *pairs)
    private fun refuse(code: Int, message: String, vararg pairs: Pair<String, Any?>) = obj("Result" to code, "Message" to message, *pairs)
    private fun user(id: Int?) = id?.let(c::account)

    // Accounts.

    private fun login(b: JsonObject): JsonObject {
        val username = b.str("Username") ?: ""
        val account = c.accounts.find { username.isNotBlank() && it.matches(username) && it.password == b.str("Password") }
            ?: return refuse(1, "Usuário ou senha inválida.")
        return ok("User" to account.user.deepCopy(), "Subscriptions" to account.subscriptions.deepCopy(), "CanTransact" to true)
    }

    private fun addSimpleUser(b: JsonObject): JsonObject {
        val username = b.str("Username")?.trim()
        val password = b.str("Password")
        if (username.isNullOrEmpty() || !username.contains('@') || password.isNullOrEmpty())
            return refuse(2, "Informe um e-mail e uma senha válidos.")
        if (c.accounts.any { it.matches(username) }) return refuse(1, "Este e-mail já está cadastrado.")
        val user = obj("UserId" to c.accounts.maxOf { it.id } + 1, "Email" to username, "UserName" to username,
            "FirstName" to b.str("FirstName")?.trim(), "RegisterNotCompleted" to true)
        c.accounts += Account(user, password, JsonArray())
        return ok("Message" to "Cadastro realizado com sucesso.")
    }

    private fun updateUser(b: JsonObject): JsonObject {
        val account = user(b.int("UserId")) ?: return refuse(1, "Usuário não encontrado.", "UserNames" to emptyList<String>())
        for (key in listOf("Email", "UserName")) {
            val value = b.str(key) ?: continue
            if (c.accounts.any { it !== account && it.matches(value) })
                return refuse(2, "Este e-mail já está cadastrado.", "UserNames" to emptyList<String>())
        }
        b.entrySet().forEach { (key, value) ->
            when {
                key == "Password" -> b.str(key)?.takeIf { it.isNotEmpty() }?.let { account.password = it }
                key in EDITABLE_USER_KEYS && key == "Birthday" -> b.str(key)?.let { account.user.addProperty(key, birthday(it)) }
                key in EDITABLE_USER_KEYS -> account.user.add(key, value.deepCopy())
            }
        }
        account.user.addProperty("RegisterNotCompleted", false)
        return ok("Message" to "Dados atualizados com sucesso.", "UserNames" to emptyList<String>())
    }

    /** Birthday is stored as yyyy-MM-ddTHH:mm:ss; the app sends yyyy-MM-ddTHH:mm. */
    private fun birthday(value: String) = when {
        value.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) -> "${value}T00:00:00"
        value.matches(Regex("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}")) -> "$value:00"
        else -> value
    }

    private fun forgotten(b: JsonObject): JsonObject {
        val email = b.str("Email")?.trim() ?: ""
        if (email.isEmpty() || c.accounts.none { it.user.str("Email").equals(email, ignoreCase = true) })
            return refuse(1, "E-mail não cadastrado.")
        // Only the message is returned; no e-mail is sent here, even though the message says one
        // was.
        return ok("Message" to "Enviamos para $email um e-mail com as instruções para criar uma nova senha.")
    }

    private fun socialLogin(b: JsonObject): JsonObject {
        val code = b.str("Code")
        // The code is matched only against the fixed SocialTokens table and is not checked with
        // the social service that issued it.
        val token = c.socialTokens.find { code != null && it.str("Code") == code && it.str("Service").equals(b.str("Service"), ignoreCase = true) }
        val account = user(token?.int("UserId")) ?: return refuse(1, "Não foi possível entrar com esta conta.")
        return ok(
            "UserName" to c.encryptHex(account.user.str("UserName") ?: account.user.str("Email")!!),
            "Password" to c.encryptHex(account.password)
        )
    }

    private fun joinDomain(b: JsonObject): JsonObject {
        val account = user(b.int("UserId")) ?: return refuse(1, "Usuário não encontrado.")
        val machineId = b.str("MachineId") ?: return refuse(2, "Dispositivo não informado.")
        c.devices.getOrPut(account.id) { LinkedHashMap() }[machineId] = b.str("Alias") ?: ""
        return ok()
    }

    fun joinedDevices(userId: Int): Set<String> = synchronized(this) { c.devices[userId]?.keys?.toSet() ?: emptySet() }

    private fun checkUserPendingInfo(b: JsonObject): JsonObject {
        c.accountByEnc(b.str("EncUserID")) ?: return refuse(1, "Usuário inválido.")
        return ok()
    }

    // Catalogue.

    private fun listSection(b: JsonObject): JsonObject {
        val location = b.int("SectionLocationId")
        val kids = b.bool("IsKids") == true
        val sections = c.sections
            .filter { (location == null || it.int("LocationId") == location) && (!kids || it.bool("IsKids") == true) }
            .map {
                val image = it.str("ImageURL") ?: "/files/img/section.png"
                obj("Id" to it.int("Id"), "Name" to it.str("Name"), "Type" to it.int("Type"), "SectionStyle" to it.int("SectionStyle"),
                    "ImageURL" to image, "URL" to it.str("URL"), "AllImages" to listOf(obj("Url" to image, "TypeId" to 5001)))
            }
        return ok("Sections" to sections)
    }

    private fun listBanner(b: JsonObject) =
        ok("Banners" to c.banners.filter { it.int("BannerLocationId") == b.int("BannerLocationId") }.sortedBy { it.int("Position") })

    private fun findChannel(b: JsonObject) = ok("Channels" to c.channels
        .filter { it.int("ChannelLocationId") == b.int("ChannelLocationId") }
        .map { obj("Id" to it.int("Id"), "Name" to it.str("Name"), "ImagePURL" to it.str("ImagePURL"), "ImageLURL" to it.str("ImageLURL")) })

    private fun getLivesByLocation(b: JsonObject) = ok("liveEvents" to c.liveEvents
        .filter { b.int("LiveLocationId") in it.ints("LiveLocationIds") }
        .map(c::liveEventJson))

    private fun getLiveEvent(b: JsonObject): JsonObject {
        val event = c.liveEvents.find { it.int("Id") == b.int("LiveEventId") } ?: return refuse(1, "Evento não encontrado.")
        return ok("LiveEvent" to c.liveEventJson(event))
    }

    private fun findLiveGridByGroup(b: JsonObject): JsonObject {
        val group = b.int("LiveGroupId")
        return ok("liveEventGrids" to c.liveEventGrids.filter { group == null || it.int("LiveGroupId") == group }.map(c::liveEventGridJson))
    }

    /** The Query body of FindMedia and friends; [candidates] replaces the Criteria's own selection. */
    private fun query(b: JsonObject, candidates: List<Int>?): JsonObject {
        val criteria = b.obj("Criteria") ?: JsonObject()
        val options = b.obj("Options") ?: JsonObject()
        val mask = criteria.int("MediaType")?.takeIf { it != 0 } ?: 31
        val onlyEnabled = options.bool("OnlyEnabledItens") == true
        val viewer = user(options.int("UserId"))
        val profileId = options.str("ProfileId")
        val single = criteria.has("MediaId") || criteria.has("UniqueName")
        val search = listOf("Name", "OriginalName", "Actor", "Director").mapNotNull { key -> criteria.str(key)?.let { key to Catalogue.fold(it) } }

        val ids = (candidates ?: when {
            criteria.has("MediaId") -> listOfNotNull(criteria.int("MediaId"))
            criteria.has("UniqueName") -> c.medias.filterValues { it.obj("Metadata")?.str("UniqueUrl") == criteria.str("UniqueName") }.keys.toList()
            criteria.has("SectionId") -> c.sectionMedias(criteria.int("SectionId"))
            criteria.has("RelatedMediaId") -> c.related(criteria.int("RelatedMediaId"))
            else -> c.medias.keys.toList()
        }).filter { id ->
            id in c.medias && c.type(id) and mask != 0 &&
                (!onlyEnabled || c.enabled(id)) &&
                (criteria.bool("IsKids") != true || c.kids(id)) &&
                (search.isEmpty() || search.any { (key, text) -> c.texts(id, key).any { Catalogue.fold(it).contains(text) } })
        }

        val (page, totalPages) = page(ids, options.int("PageNumber"), options.int("RecordsPerPage"))
        var totalChildPages = 0
        val movies = page.map { id ->
            val childs = if (single) c.children[id]?.filter { !onlyEnabled || c.enabled(it) } else null
            val childPage = childs?.let { page(it, options.int("ChildPageNumber"), options.int("ChildRecordsPerPage")) }
            if (childPage != null) totalChildPages = childPage.second
            c.mediaJson(id, viewer, profileId, childPage?.first?.map { c.mediaJson(it, viewer, profileId) })
        }
        return ok("Movies" to movies, "TotalPages" to totalPages, "TotalChildPages" to totalChildPages)
    }

    /** Page [number] (from 0) of [size] items (50 when absent), and the number of pages. */
    private fun <T> page(items: List<T>, number: Int?, size: Int?): Pair<List<T>, Int> {
        val perPage = size?.takeIf { it > 0 } ?: 50
        return items.drop((number ?: 0).coerceAtLeast(0) * perPage).take(perPage) to (items.size + perPage - 1) / perPage
    }

    // The user's lists: SetWish/SetBest and FindMediaWish/FindMediaBest, per user and profile.

    private fun userList(b: JsonObject, lists: Map<String, LinkedHashSet<Int>>): JsonObject {
        val options = b.obj("Options") ?: JsonObject()
        val account = user(options.int("UserId")) ?: return refuse(1, "Usuário não encontrado.")
        return query(b, lists[c.listKey(account.id, options.str("ProfileId"))]?.reversed() ?: emptyList())
    }

    private fun setList(b: JsonObject, lists: HashMap<String, LinkedHashSet<Int>>): JsonObject {
        val account = user(b.int("UserId")) ?: return refuse(1, "Usuário não encontrado.")
        val mediaId = b.int("MediaId")?.takeIf { it in c.medias } ?: return refuse(2, "Título não encontrado.")
        val list = lists.getOrPut(c.listKey(account.id, b.str("ProfileId"))) { LinkedHashSet() }
        list.remove(mediaId)
        if (b.bool("State") == true) list.add(mediaId)
        return ok()
    }

    private fun setRating(b: JsonObject): JsonObject {
        val account = user(b.int("UserId")) ?: return refuse(1, "Usuário não encontrado.")
        val mediaId = b.int("MediaId")?.takeIf { it in c.medias } ?: return refuse(2, "Título não encontrado.")
        val value = b.double("Value") ?: return refuse(3, "Nota inválida.")
        c.ratings.getOrPut(mediaId) { HashMap() }[account.id] = value.coerceIn(0.0, 10.0)
        return ok()
    }

    // Playback.

    private fun getHistory(b: JsonObject): JsonObject {
        val account = c.accountByEnc(b.obj("Criteria")?.str("EncUserId")) ?: return refuse(1, "Usuário inválido.")
        val options = b.obj("Options") ?: JsonObject()
        val types = options.ints("TransactionTypes")
        val items: List<Pair<Int, JsonObject>> = if (types.isNotEmpty()) {
            c.orders.filter { it.userId == account.id && it.purchaseType in types && it.mediaId in c.medias }
                .sortedByDescending { it.time }.distinctBy { it.mediaId }
                .map { it.mediaId to c.license(c.orderLabel(it), c.orderValid(it)) }
        } else {
            c.recents.filter { it.userId == account.id && it.mediaId in c.medias }
                .sortedByDescending { it.time }
                .map { recent -> recent.mediaId to c.access(account, recent.mediaId).let { c.license(it?.label ?: "Sem acesso", it != null) } }
        }
        val history = page(items, options.int("PageNumber"), options.int("RecordsPerPage")).first.map { (id, license) ->
            obj("Media" to c.mediaJson(id, account, null), "MediaName" to c.medias[id]?.str("FullTitle"), "License" to license)
        }
        return ok("History" to history)
    }

    private fun entitle(b: JsonObject): JsonObject {
        val account = c.accountByEnc(b.str("EncUserID")) ?: return refuse(1, "Usuário inválido.")
        val mediaId = b.int("MediaID")?.takeIf { it in c.medias } ?: return refuse(3, "Título não encontrado.")
        val grant = c.access(account, mediaId)
            ?: return refuse(2, "Você não tem acesso a este título. Assine um plano, alugue ou compre para assistir.")
        c.played(account.id, mediaId)
        return ok("TransactionType" to grant.transactionType, "OrderId" to grant.order?.orderId, "OrderItemId" to grant.order?.itemId)
    }

    /** Refused when the titles still playing (beats within the heartbeater's timeout), with this one, are more than the plan's screens. */
    private fun getConcurrent(b: JsonObject): JsonObject {
        val account = user(b.int("UserId")) ?: return refuse(1, "Usuário não encontrado.")
        val stream = b.int("MediaId")?.let { "m$it" } ?: b.int("LiveId")?.let { "l$it" } ?: return refuse(2, "Conteúdo não informado.")
        val now = beatClock()
        val playing = c.beats.filter { it.userId == account.id && now - it.time <= BEAT_TIMEOUT }.map { it.stream }.toSet() + stream
        val max = account.displays
        return ok("Block" to (playing.size > max), "Max" to max)
    }

    /**
     * The heartbeat host's stand-in: keeps a beat (a media one, or a live one when [live]) as its
     * title still playing, and a media beat's position (ms) as the user's resume point of that
     * title. False when the beat names no user or title.
     */
    fun beat(b: JsonObject, live: Boolean): Boolean {
        val userId = b.int("userId") ?: return false
        val id = b.int(if (live) "liveEventId" else "mediaId") ?: return false
        c.beats += Beat(userId, if (live) "l$id" else "m$id", beatClock(), b)
        if (!live && id in c.medias) c.played(userId, id, b.double("position")?.toInt() ?: 0)
        return true
    }

    /** The postcode service's answer: the address of an 8-digit postcode, or `erro: true` for an unknown one. */
    fun postcode(cep: String): JsonObject = c.postcodes.find { it.str("cep")?.filter(Char::isDigit) == cep }?.deepCopy() ?: obj("erro" to true)

    fun beats(userId: Int): List<JsonObject> = synchronized(this) { c.beats.filter { it.userId == userId }.map { it.body } }

    private fun getPlayerPlaylist(b: JsonObject): JsonObject {
        val mediaId = b.int("MediaId")?.takeIf { it in c.medias } ?: return refuse(1, "Título não encontrado.")
        val viewer = user(b.int("UserId"))
        val playlist = c.playlist(mediaId)
        val index = playlist.indexOf(mediaId)
        val item = { id: Int -> obj("Movie" to c.mediaJson(id, viewer, null)) }
        // Next and Previous both start with the neighbour of the current title.
        return ok("Current" to item(mediaId), "Next" to playlist.drop(index + 1).map(item), "Previous" to playlist.take(index.coerceAtLeast(0)).reversed().map(item))
    }

    // Billing.

    private fun isCardSaved(b: JsonObject): JsonObject {
        val account = c.accountByEnc(b.str("EncUserID")) ?: return refuse(2, "Usuário inválido.")
        val card = c.cards[account.id] ?: return refuse(1, "Nenhum cartão salvo.")
        return ok("CardNumberMasked" to card)
    }

    private fun getFuncodeDetails(b: JsonObject): JsonObject {
        user(b.int("UserId")) ?: return refuse(2, "Usuário não encontrado.")
        val code = giftCode(b.str("GiftCode")) ?: return refuse(1, "Código inválido.")
        return ok("FuncodeDetails" to obj("DisplayName" to code.str("DisplayName"), "Funcode" to code.str("Funcode")))
    }

    private fun giftCode(code: String?) = c.giftCodes.find { code != null && it.str("Funcode").equals(code.trim(), ignoreCase = true) }

    /** A billing stand-in: nothing is charged, and nothing is paid unless a test set paymentsApproved. */
    private fun purchaseItem(b: JsonObject): JsonObject {
        val account = c.accountByEnc(b.str("EncUserID")) ?: return refuse(1, "Usuário inválido.")
        val items = b.objects("Items")
        if (items.isEmpty()) return refuse(3, "Nenhum item informado.")
        for (item in items) {
            val mediaId = item.int("MediaId")?.takeIf { it in c.medias } ?: return refuse(3, "Título não encontrado.")
            val price = c.price(mediaId)
            when (item.int("PurchaseType")) {
                1 -> if ((price?.double("RentPrice") ?: 0.0) <= 0.0) return refuse(3, "Este título não está disponível para aluguel.")
                2 -> if ((price?.double("PurchasePrice") ?: 0.0) <= 0.0) return refuse(3, "Este título não está disponível para compra.")
                else -> return refuse(3, "Tipo de compra inválido.")
            }
        }
        val giftCodeNumber = b.str("GiftCodeNumber")
        if (giftCodeNumber != null && giftCode(giftCodeNumber) == null) return refuse(4, "Código promocional inválido.")
        val cardNumber = b.str("CardNumber")?.filter(Char::isDigit)
        if (giftCodeNumber == null) {
            if (b.bool("UseSavedCard") == true) {
                if (c.cards[account.id] == null) return refuse(5, "Nenhum cartão salvo.")
            } else if (cardNumber.isNullOrEmpty() || b.str("SecurityCode").isNullOrEmpty()) {
                return refuse(5, "Dados do cartão incompletos.")
            }
        }
        if (!paymentsApproved()) return refuse(2, "Pagamento não aprovado.")

        val orderId = c.addOrder(account.id, items.map { it.int("MediaId")!! to it.int("PurchaseType")!! })
        if (b.bool("SaveUserCard") == true && !cardNumber.isNullOrEmpty()) c.cards[account.id] = "**** **** **** ${cardNumber.takeLast(4)}"
        return ok("OrderId" to orderId, "Message" to "Compra realizada com sucesso.")
    }

    companion object {
        /** EncriptaHeartbeater's request timeout: a title whose last beat is older has stopped playing. */
        const val BEAT_TIMEOUT = 30_000L

        /** User.kt keys an /UpdateUser may change. */
        val EDITABLE_USER_KEYS = setOf(
            "Email", "UserName", "FirstName", "LastName", "Birthday", "Gender", "Document", "MaritalStatus", "PersonType",
            "PhoneCelularAreaCode", "PhoneCelularNumber", "Address", "AddressNumber", "AddressAdditionalNumber",
            "AddressDistrict", "AddressCity", "AddressState", "ZIP", "CountryCode"
        )
    }
}
