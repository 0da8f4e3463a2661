// Gson helpers of the local API server (LocalOTTVSServer.kt); not part of the app.
package localserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

internal fun JsonObject.prim(key: String): JsonPrimitive? = get(key)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
internal fun JsonObject.str(key: String): String? = prim(key)?.asString
internal fun JsonObject.int(key: String): Int? = prim(key)?.let { runCatching { it.asInt }.getOrNull() }
internal fun JsonObject.double(key: String): Double? = prim(key)?.let { runCatching { it.asDouble }.getOrNull() }
internal fun JsonObject.bool(key: String): Boolean? = prim(key)?.asBoolean
internal fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
internal fun JsonObject.arr(key: String): JsonArray? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray
internal fun JsonObject.objects(key: String): List<JsonObject> = arr(key)?.filter { it.isJsonObject }?.map { it.asJsonObject } ?: emptyList()
internal fun JsonObject.ints(key: String): List<Int> = arr(key)?.mapNotNull { runCatching { it.asInt }.getOrNull() } ?: emptyList()

/** A JSON object of the pairs whose value is not null. */
internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    pairs.forEach { (key, value) -> if (value != null) add(key, el(value)) }
}

internal fun el(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Iterable<*> -> JsonArray().apply { value.forEach { add(el(it)) } }
    else -> throw IllegalArgumentException("No JSON for ${value::class.java}")
}

/** [over] laid on [base]: objects merged key by key, keys of [over] first. */
internal fun merge(base: JsonObject?, over: JsonObject): JsonObject {
    val result = JsonObject()
    over.entrySet().forEach { (key, value) ->
        val old = base?.obj(key)
        result.add(key, if (old != null && value.isJsonObject) merge(old, value.asJsonObject) else value.deepCopy())
    }
    base?.entrySet()?.forEach { (key, value) -> if (!result.has(key)) result.add(key, value.deepCopy()) }
    return result
}
