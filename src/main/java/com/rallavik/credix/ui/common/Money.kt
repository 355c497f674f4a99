package com.rallavik.credix.ui.common

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

// Montos con coma decimal y punto de miles: "1.234,50".
private fun formatoDeMonto(): DecimalFormat =
    DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.ROOT).apply {
        // Locale.ROOT symbols with fixed separators give the same output on every device locale.
        // BigDecimal avoids float rounding: 123450 cents becomes 1234.50, shown as "1.234,50".
        decimalSeparator = ','
        groupingSeparator = '.'
    })

/** Centavos de dólar → "$1.234,50". */
fun formatUsdCents(cents: Long): String = "$" + formatoDeMonto().format(BigDecimal.valueOf(cents, 2))

/** Igual que [formatUsdCents], llamado sobre el monto. */
@JvmName("formatUsdCentsOf")
fun Long.formatUsdCents(): String = formatUsdCents(this)

/** Monto en bolívares como texto decimal ("36.5") → "36,50 Bs."; null si no es un número. */
fun formatVesAmount(amount: String?): String? =
    amount?.toBigDecimalOrNull()?.let { formatoDeMonto().format(it) + " Bs." }
