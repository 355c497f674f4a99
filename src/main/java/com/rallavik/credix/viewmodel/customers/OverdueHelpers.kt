/*
 * Converts the minimum-amount filter text into whole cents and tallies per-customer notify results
 * into an OverdueNotifySummary.
 */
package com.rallavik.credix.viewmodel.customers

import com.rallavik.credix.data.network.dto.OverdueNotifyResponseDto
import java.math.BigDecimal

/**
 * Convierte el texto del monto mínimo (USD) a centavos enteros.
 * Retorna null si está vacío, es inválido o es negativo.
 */
fun parseUsdFilterToCents(
    text: String,
): Long? {
    // A comma is accepted as the decimal separator, so "12,5" is read as "12.5".
    val normalized = text.trim().replace(',', '.')
    if (normalized.isBlank()) return null
    val parsed = runCatching { BigDecimal(normalized) }.getOrNull() ?: return null
    if (parsed.signum() < 0) return null
    // Moving the point two places gives cents, so 12.5 becomes 1250; more than two decimals (1.005
    // gives 100.5) or a value beyond Long range makes longValueExact throw, which yields null.
    return runCatching { parsed.movePointRight(2).longValueExact() }.getOrNull()
}

fun summarizeOverdueNotify(
    response: OverdueNotifyResponseDto,
): OverdueNotifySummary {
    val results = response.results
    // Each count is taken on its own: one result can add to both sent counts, a skip reason other
    // than the four literal strings adds to none, and noOverdueCount covers only found customers.
    return OverdueNotifySummary(
        totalSelected = results.size,
        inAppSentCount = results.count { it.inAppSent },
        emailSentCount = results.count { it.emailSent },
        emailSkippedSmtpNotConfigured = results.count { it.emailSkipReason == "smtp_not_configured" },
        emailSkippedNoEmailOnFile = results.count { it.emailSkipReason == "no_email_on_file" },
        emailSkippedAlreadyNotifiedToday = results.count { it.emailSkipReason == "already_notified_today" },
        emailSkippedSendFailed = results.count { it.emailSkipReason == "send_failed" },
        notFoundCount = results.count { !it.found },
        noOverdueCount = results.count { it.found && !it.hasOverdue },
    )
}
