package com.rallavik.credix.viewmodel.admin

import java.math.BigDecimal

/**
 * Pure conversions between the integer units on the wire and the decimal
 * text an admin types.
 *
 * - Monetary values travel as integer cents; the form shows dollars.
 * - Percentages travel as basis points (percent × 100); the form shows %.
 */

internal fun textForLateFeeValue(type: LateFeeTypeOption, value: Int): String = when (type) {
    // NONE has no value to show, so the field is blank.
    LateFeeTypeOption.NONE -> ""
    LateFeeTypeOption.PERCENTAGE -> basisPointsToPercentText(value)
    LateFeeTypeOption.FIXED -> centsToUsdText(value)
}

/** "8.5" (percent) -> 850 basis points. Null on blank/invalid/non-positive. */
internal fun parsePercentTextToBasisPoints(text: String): Int? {
    // A comma is accepted as the decimal separator, so "8,5" parses like "8.5".
    val d = runCatching { BigDecimal(text.trim().replace(',', '.')) }.getOrNull() ?: return null
    if (d.signum() <= 0) return null
    // Fails on more than two decimals or overflow: "8.555" gives 855.5, not exact, so null.
    return runCatching { d.movePointRight(2).stripTrailingZeros().toBigIntegerExact().intValueExact() }.getOrNull()
}

/** 850 basis points -> "8.5" (percent). */
fun basisPointsToPercentText(bp: Int): String =
    BigDecimal(bp).movePointLeft(2).toPlainString()

/** "25.00" (dollars) -> 2500 cents. Null on blank/invalid/non-positive. */
fun parseUsdTextToCents(text: String): Int? {
    // Surrounding whitespace is trimmed before parsing, and "25,00" is read as 25.00.
    val d = runCatching { BigDecimal(text.trim().replace(',', '.')) }.getOrNull() ?: return null
    if (d.signum() <= 0) return null
    // Sub-cent input like "0.001" or totals above Int range yield null rather than rounding.
    return runCatching { d.movePointRight(2).stripTrailingZeros().toBigIntegerExact().intValueExact() }.getOrNull()
}

/** 2500 cents -> "25.00" (dollars). */
fun centsToUsdText(cents: Int): String =
    BigDecimal(cents).movePointLeft(2).setScale(2).toPlainString()
