package com.rallavik.credix.viewmodel.admin

import java.math.BigDecimal

/** Upper size limits for media uploads. */
const val MAX_IMAGE_MEDIA_BYTES = 8L * 1024 * 1024   // 8 MB
const val MAX_VIDEO_MEDIA_BYTES = 50L * 1024 * 1024  // 50 MB

/** Parses a USD decimal string into whole cents; null unless positive with at most two decimals. */
internal fun parseUsdToCents(text: String): Long? {
    val decimal = runCatching { BigDecimal(text.trim()) }.getOrNull() ?: return null
    if (decimal.signum() <= 0) return null
    // For example, "12.5" becomes 1250 cents, while "1.234" fails the exact conversion and returns
    // null, as does an amount too large for a Long.
    return runCatching { decimal.movePointRight(2).stripTrailingZeros().toBigIntegerExact().longValueExact() }.getOrNull()
}
