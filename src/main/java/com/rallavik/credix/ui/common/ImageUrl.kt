package com.rallavik.credix.ui.common

import java.net.URI

/**
 * URL de una imagen que devuelve la API: las absolutas quedan igual, las que
 * empiezan con "/" van contra el origen de [baseUrl] y el resto contra
 * [baseUrl]. Sin ruta, null.
 */
fun resolveApiImageUrl(baseUrl: String, path: String?): String? {
    // Null, empty or whitespace-only paths give null.
    if (path.isNullOrBlank()) return null
    if (path.startsWith("http://") || path.startsWith("https://")) return path
    if (path.startsWith("/")) {
        // URI throws on a malformed baseUrl. Only its scheme and authority, with the port, are
        // kept; its path is dropped.
        val base = URI(baseUrl)
        return "${base.scheme}://${base.rawAuthority}$path"
    }
    // All trailing slashes are trimmed, so exactly one "/" joins the base and the path.
    return baseUrl.trimEnd('/') + "/" + path
}
