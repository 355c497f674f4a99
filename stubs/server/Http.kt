// Stand-in API server (stubs/server), HTTP plumbing: the request context handed to each route,
// JSON building and reading, multipart parsing, cursor pages, and the error envelope
// {"error":{"code","message","detail"}} thrown as ApiException.
package com.rallavik.credix.stubs.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okio.Buffer
import java.math.BigDecimal
import java.time.LocalDate

internal class ApiException(val status: Int, val code: String, message: String, val detail: JsonObject? = null) :
    RuntimeException(message)

internal fun fail(status: Int, code: String, message: String, detail: JsonObject? = null): Nothing =
    throw ApiException(status, code, message, detail)

internal fun notFound(what: String = "El recurso"): Nothing = fail(404, "NOT_FOUND", "$what no existe.")
internal fun forbidden(): Nothing = fail(403, "FORBIDDEN_ROLE", "Tu rol no tiene permiso para esta acción.")

/** VALIDATION_ERROR with detail.fields {field: message}, as mensajesPorCampo reads it. */
internal fun invalid(field: String, message: String): Nothing =
    fail(422, "VALIDATION_ERROR", message, obj("fields" to obj(field to message)))

internal sealed class Reply {
    class Body(val status: Int, val json: JsonElement) : Reply()
    class Bytes(val type: String, val bytes: ByteArray) : Reply()
    object Empty : Reply()
}

internal fun ok(json: JsonElement, status: Int = 200): Reply = Reply.Body(status, json)
internal fun created(json: JsonElement): Reply = Reply.Body(201, json)

/** A JSON object from pairs; null values are left out (the app reads absent and null alike). */
internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(pairs.filter { it.second != null }.associate { it.first to el(it.second) })

internal fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is BigDecimal -> JsonPrimitive(v.toPlainString())
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray(v.map(::el))
    else -> JsonPrimitive(v.toString())
}

/** One part of a multipart body. */
internal class Part(val name: String, val fileName: String?, val type: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes)
}

/** What a route sees of one request: path variables, query, JSON or multipart body, the caller. */
internal class Call(
    val url: HttpUrl,
    private val raw: ByteArray,
    private val contentType: String?,
    val user: User?,
    val db: Store,
    val server: StandInServer,
) {
    var vars: Map<String, String> = emptyMap()

    fun id(name: String = "id"): Long = vars[name]?.toLongOrNull() ?: notFound()
    fun q(name: String): String? = url.queryParameter(name)?.takeIf { it.isNotBlank() }

    val me: User get() = user ?: fail(401, "NOT_AUTHENTICATED", "Inicia sesión para continuar.")
    val isStaff: Boolean get() = me.role != "cliente"

    fun role(vararg roles: String) {
        if (me.role !in roles) forbidden()
    }

    val body: JsonObject by lazy {
        if (raw.isEmpty()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(String(raw)) as JsonObject }
            .getOrElse { fail(422, "VALIDATION_ERROR", "El cuerpo de la solicitud no es JSON válido.") }
    }

    fun has(k: String): Boolean = body[k] != null && body[k] !is JsonNull
    fun str(k: String): String? = (body[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    fun long(k: String): Long? = str(k)?.let { it.toLongOrNull() ?: invalid(k, "Debe ser un número entero.") }
    fun int(k: String): Int? = long(k)?.toInt()
    fun bool(k: String): Boolean? = str(k)?.let { it.toBooleanStrictOrNull() ?: invalid(k, "Debe ser verdadero o falso.") }
    fun text(k: String, message: String): String = str(k)?.trim()?.takeIf { it.isNotEmpty() } ?: invalid(k, message)
    fun date(k: String): LocalDate? = str(k)?.let { parseDate(k, it) }
    fun longs(k: String): List<Long> = (body[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content?.toLongOrNull() }.orEmpty()

    val parts: List<Part> by lazy {
        val boundary = contentType?.toMediaTypeOrNull()?.parameter("boundary") ?: return@lazy emptyList()
        MultipartReader(Buffer().write(raw), boundary).use { reader ->
            generateSequence { reader.nextPart() }.map { p ->
                val cd = p.headers["Content-Disposition"].orEmpty()
                Part(
                    NAME.find(cd)?.groupValues?.get(1).orEmpty(),
                    FILE_NAME.find(cd)?.groupValues?.get(1),
                    p.headers["Content-Type"],
                    p.body.readByteArray(),
                )
            }.toList()
        }
    }

    fun part(name: String): Part? = parts.firstOrNull { it.name == name }
    fun field(name: String): String? = part(name)?.text?.trim()?.takeIf { it.isNotEmpty() }

    /** {items, next_cursor}: the cursor is the offset of the next page. */
    fun page(items: List<JsonElement>, defaultLimit: Int = 20): Reply {
        val from = q("cursor")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val limit = (q("limit")?.toIntOrNull() ?: defaultLimit).coerceIn(1, 200)
        val next = if (from + limit < items.size) (from + limit).toString() else null
        return ok(obj("items" to items.drop(from).take(limit), "next_cursor" to next))
    }

    private companion object {
        val NAME = Regex("(?:^|;)\\s*name=\"([^\"]*)\"")
        val FILE_NAME = Regex("filename=\"([^\"]*)\"")
    }
}

internal fun parseDate(field: String, value: String): LocalDate =
    runCatching { LocalDate.parse(value.trim()) }.getOrElse { invalid(field, "Usa una fecha con formato AAAA-MM-DD.") }

/** The part if it is a non-empty file sent as an image (or with no content type). */
internal fun Part?.image(): Part? = this?.takeIf { it.bytes.isNotEmpty() && it.type?.startsWith("image/") != false }

/** Text folded for searching: lower case, no accents. */
internal fun fold(s: String?): String =
    java.text.Normalizer.normalize(s.orEmpty(), java.text.Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

/** A national id without separators: "v-12.345.678" → "V12345678". */
internal fun normId(s: String?): String = s.orEmpty().uppercase().filter { it.isLetterOrDigit() }

/** The last 10 digits of a phone, so 0414…, 414… and +58 414… compare equal. */
internal fun normPhone(s: String?): String = s.orEmpty().filter { it.isDigit() }.takeLast(10)
