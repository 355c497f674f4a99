package com.rallavik.credix.ui.common

import java.time.LocalDate

private val SHORT_MONTHS_ES = arrayOf(
    "ene", "feb", "mar", "abr", "may", "jun",
    "jul", "ago", "sep", "oct", "nov", "dic",
)

/** ISO `yyyy-MM-dd` (o `yyyy-M-d`) → `"7 jul"`. Entradas inválidas pasan tal cual. */
fun formatShortDate(iso: String): String {
    val parts = iso.split("-")
    if (parts.size != 3) return iso
    val month = parts[1].toIntOrNull() ?: return iso
    val day = parts[2].toIntOrNull() ?: return iso
    if (month !in 1..12 || day !in 1..31) return iso
    // Month and day must both be in range before indexing, so "2024-13-05" returns unchanged
    // instead of throwing; day 31 is accepted in every month.
    return "$day ${SHORT_MONTHS_ES[month - 1]}"
}

private val WEEKDAYS_ES =
    arrayOf("lunes", "martes", "miércoles", "jueves", "viernes", "sábado", "domingo")
private val LONG_MONTHS_ES = arrayOf(
    "enero", "febrero", "marzo", "abril", "mayo", "junio",
    "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre",
)

/** La fecha de hoy en texto largo: "viernes 8 de julio". */
fun todayLongDateEs(today: LocalDate = LocalDate.now()): String =
    "${WEEKDAYS_ES[today.dayOfWeek.value - 1]} ${today.dayOfMonth} de ${LONG_MONTHS_ES[today.monthValue - 1]}"

/**
 * Instante ISO → fecha corta y hora (`"7 jul, 14:11"`). Sin hora con forma
 * `hh:mm` queda solo la fecha corta; si la fecha no es válida, la entrada
 * pasa tal cual.
 */
fun formatDateTimeEs(iso: String): String {
    val datePart = iso.take(10)
    val short = formatShortDate(datePart)
    // formatShortDate returns its input only when it rejects it, so equality means the first ten
    // characters were not a valid date.
    if (short == datePart) return iso  // sin fecha válida
    // Skips the separator at index 10, so "2024-07-07T14:11:30Z" gives "14:11" and the result is
    // "7 jul, 14:11".
    val time = iso.drop(11).take(5)
    val hasTime = time.length == 5 && time[2] == ':'
    return if (hasTime) "$short, $time" else short
}
