package com.rallavik.credix.viewmodel.payments

import java.math.BigDecimal

/**
 * Returns null for unparsable, zero, negative, sub-cent or Long-overflowing amounts; "12.50" gives
 * 1250.
 */
internal fun parseUsdToCents(text: String): Long? {
    val decimal = runCatching { BigDecimal(text.trim()) }.getOrNull() ?: return null
    if (decimal.signum() <= 0) return null
    val cents = decimal.movePointRight(2).stripTrailingZeros()
    // More than two decimal places can't be expressed in whole cents.
    if (cents.scale() > 0) return null
    return runCatching { cents.toBigIntegerExact().longValueExact() }.getOrNull()
}

/**
 * Always two decimals: 1250 gives "12.50", 5 gives "0.05".
 */
internal fun centsToPlainText(cents: Long): String =
    BigDecimal(cents).movePointLeft(2).setScale(2).toPlainString()
