package com.rallavik.credix.data.network

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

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
