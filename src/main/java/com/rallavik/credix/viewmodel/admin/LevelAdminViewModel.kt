package com.rallavik.credix.viewmodel.admin

import java.math.BigDecimal

/** Parsea un monto en dólares a centavos. Null si está vacío, no es un número positivo o tiene más de dos decimales. */
internal fun parseUsdToCents(text: String): Long? {
    val usd = runCatching { BigDecimal(text.trim()) }.getOrNull() ?: return null
    if (usd.signum() <= 0) return null
    // "12.50" becomes 1250; "12.345" throws on the exact conversion and yields null, as does
    // overflow.
    return runCatching { usd.movePointRight(2).stripTrailingZeros().toBigIntegerExact().longValueExact() }
        .getOrNull()
}
