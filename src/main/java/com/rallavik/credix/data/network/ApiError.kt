package com.rallavik.credix.data.network

import com.rallavik.credix.data.network.dto.ErrorEnvelopeDto
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Error de dominio parseado en el data/network.
 *
 * El campo `code` del backend se mapea al subtipo correcto con
 * [fromCode].
 *
 * Un código no documentado se preserva como [Unknown] (no hay crash,
 * no se inventa mapeo).
 */
sealed class ApiError : Throwable() {

    /**
     * Optional extra payload from the server's error; subtypes like LevelHasCustomers read typed
     * fields from it.
     */
    abstract val detail: JsonObject?

    abstract override val message: String

    // ── Auth ─────────────────────────────────────────────────────────────
    data class InvalidCredentials(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class TokenExpired(override val message: String, override val detail: JsonObject?) :
        ApiError()

    // ── Autorización ──────────────────────────────────────────────────────
    data class ForbiddenRole(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class CustomerNoAccount(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class CustomerInactive(override val message: String, override val detail: JsonObject?) :
        ApiError()

    // ── Validación ────────────────────────────────────────────────────────
    data class ValidationError(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class NotFound(override val message: String, override val detail: JsonObject?) :
        ApiError()

    // ── Biometría ─────────────────────────────────────────────────────────
    data class NoFaceDetected(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class CredentialExpired(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class CredentialPhotoInvalid(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class BiometricsIncomplete(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class WrongPose(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class FxRateNotSet(override val message: String, override val detail: JsonObject?) :
        ApiError()

    // ── Órdenes + pagos ───────────────────────────────────────────────────
    data class OrderNotModifiable(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class InsufficientStock(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class DownPaymentAlreadyPaid(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class PaymentAlreadyReviewed(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class DownPaymentPaymentPending(override val message: String, override val detail: JsonObject?) :
        ApiError()

    data class CustomerNotFound(override val message: String, override val detail: JsonObject?) :
        ApiError()

    // ── Niveles de crédito ────────────────────────────────────────────────
    /** Hay clientes con el nivel asignado.
     *  [customersCount] lee `detail.customers_count`. */
    data class LevelHasCustomers(override val message: String, override val detail: JsonObject?) :
        ApiError() {
        // Null when detail is absent, the key is missing, the value is not a primitive, or it is
        // not a valid Int (e.g. "3.5" or a number past Int range).
        val customersCount: Int? get() = detail?.get("customers_count")?.jsonPrimitive?.intOrNull
    }

    // ── Fallback ──────────────────────────────────────────────────────────
    data class Unknown(
        val code: String,
        override val message: String,
        override val detail: JsonObject?,
    ) : ApiError()

    /**
     * El servidor respondió algo que [Json] no pudo deserializar como
     * [ErrorEnvelopeDto]. [httpCode] es el status real que lo produjo.
     */
    data class MalformedResponse(
        val httpCode: Int,
        val rawBody: String?,
    ) : ApiError() {
        /**
         * Malformed bodies carry no structured detail; the raw text stays in rawBody.
         */
        override val detail: JsonObject? = null

        /**
         * A status of zero or below is treated as no real HTTP status and gets the generic text;
         * e.g. 502 gives "Respuesta inesperada del servidor (HTTP 502)".
         */
        override val message: String =
            if (httpCode > 0) "Respuesta inesperada del servidor (HTTP $httpCode)"
            else "El servidor respondió algo que la app no pudo interpretar."
    }

    /**
     * Fallo de transporte al alcanzar el servidor. Se preserva la causa
     * y su mensaje.
     */
    data class NetworkFailure(override val cause: Throwable) : ApiError() {
        /**
         * Transport failures never have a server body, so detail is always null.
         */
        override val detail: JsonObject? = null

        /**
         * Uses the underlying exception's message when present, so the text shown can come from
         * the transport layer rather than the server.
         */
        override val message: String = cause.message ?: "Sin conexión con el servidor"
    }

    /**
     * Two entry points: fromCode for an already-parsed envelope, fromResponseBody for the raw HTTP
     * error body.
     */
    companion object {
        /**
         * Matching is exact and case-sensitive: "token_expired" falls through to Unknown. Adding a
         * subtype needs a branch here, or that code keeps mapping to Unknown.
         */
        fun fromCode(code: String, message: String, detail: JsonObject?): ApiError = when (code) {
            "INVALID_CREDENTIALS"         -> InvalidCredentials(message, detail)
            "TOKEN_EXPIRED"               -> TokenExpired(message, detail)
            "FORBIDDEN_ROLE"              -> ForbiddenRole(message, detail)
            "CUSTOMER_NO_ACCOUNT"         -> CustomerNoAccount(message, detail)
            "CUSTOMER_INACTIVE"           -> CustomerInactive(message, detail)
            "VALIDATION_ERROR"            -> ValidationError(message, detail)
            "NOT_FOUND"                   -> NotFound(message, detail)
            "NO_FACE_DETECTED"            -> NoFaceDetected(message, detail)
            "CREDENTIAL_EXPIRED"          -> CredentialExpired(message, detail)
            "CREDENTIAL_PHOTO_INVALID"    -> CredentialPhotoInvalid(message, detail)
            "BIOMETRICS_INCOMPLETE"       -> BiometricsIncomplete(message, detail)
            "WRONG_POSE"                  -> WrongPose(message, detail)
            "FX_RATE_NOT_SET"             -> FxRateNotSet(message, detail)
            "ORDER_NOT_MODIFIABLE"        -> OrderNotModifiable(message, detail)
            "INSUFFICIENT_STOCK"          -> InsufficientStock(message, detail)
            "DOWN_PAYMENT_ALREADY_PAID"   -> DownPaymentAlreadyPaid(message, detail)
            "PAYMENT_ALREADY_REVIEWED"    -> PaymentAlreadyReviewed(message, detail)
            "DOWN_PAYMENT_PAYMENT_PENDING" -> DownPaymentPaymentPending(message, detail)
            "CUSTOMER_NOT_FOUND"          -> CustomerNotFound(message, detail)
            "LEVEL_HAS_CUSTOMERS"         -> LevelHasCustomers(message, detail)
            else                          -> Unknown(code, message, detail)
        }

        /** Mapea el cuerpo `{ "error": { ... } }` a su [ApiError] tipado.
         *  Si el cuerpo no es un error envelope bien formado, cae al
         *  fallback [MalformedResponse]. */
        fun fromResponseBody(json: Json, httpCode: Int, rawBody: String?): ApiError {
            // A null, empty or whitespace-only body never reaches the decoder; it maps straight to
            // MalformedResponse so the caller still gets the HTTP status.
            if (rawBody.isNullOrBlank()) return MalformedResponse(httpCode, rawBody)
            return try {
                val envelope = json.decodeFromString(ErrorEnvelopeDto.serializer(), rawBody)
                val err = envelope.error
                // The envelope's code picks the subtype; an unlisted code yields Unknown with the
                // code string kept, not an exception.
                fromCode(err.code, err.message, err.detail)
            } catch (e: Exception) {
                // Any decode failure (invalid JSON, missing "error" object, wrong field types) is
                // folded into MalformedResponse keeping the raw body, so this method never throws
                // to its caller.
                MalformedResponse(httpCode, rawBody)
            }
        }
    }
}


/**
 * Extrae un mensaje consolidado de los errores de campo del backend.
 *
 * Formato del contrato (campo `detail` en [ApiError]):
 * ```json
 * { "detail": {
 *     "error":  "validation_error",
 *     "fields": { "codigo": "…", "monto": "…" }
 *   }
 * }
 * ```
 *
 * Devuelve `null` si no hay sección `fields` o si está vacía.
 */
internal fun ApiError.mensajesPorCampo(): String? {
    // A `fields` value that is not a JSON object throws instead of returning null.
    val fields = detail?.get("fields")?.jsonObject
        ?: return null
    if (fields.isEmpty()) return null
    // Only field messages are joined, with one space between them; a non-primitive value throws.
    return fields.values.joinToString(" ") { it.jsonPrimitive.content }
}
