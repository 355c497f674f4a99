/*
 * Computes a down payment and a per-installment amount from a cent price and the shop settings,
 * and loads those settings inside Compose. rememberInstallmentSettings yields null until the
 * repository answers, and it stays null if the request fails, so callers must handle a missing
 * estimate.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.dto.SettingsDto
import com.rallavik.credix.data.repository.SettingsRepositoryImpl
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Unknown frequency values fall back to a generic noun.
 */
fun installmentFrequencyNounPlural(apiValue: String): String =
    when (apiValue) {
        "weekly" -> "semanas"
        "monthly" -> "meses"
        else -> "cuotas"
    }

fun estimateInstallment(
    priceUsdCents: Long,
    settings: SettingsDto,
): InstallmentEstimateUi? {
    // Non-positive prices or installment counts give no estimate.
    if (priceUsdCents <= 0L) return null
    val n = settings.installmentsCount
    if (n <= 0) return null
    val priceCents = BigDecimal(priceUsdCents)
    // The down payment rounds up; for example, 999 cents at 15% is 149.85, which becomes 150.
    val down = priceCents
        .multiply(BigDecimal(settings.downPaymentPct.coerceIn(0, 100)))
        .divide(BigDecimal(100), 0, RoundingMode.CEILING)
    val restCents = priceCents.subtract(down)
    // The remainder also rounds up, so the installments may add up to slightly more than the
    // price: 849 split over 4 gives 213 each.
    val perInstallment = restCents.divide(BigDecimal(n), 0, RoundingMode.CEILING)
    return InstallmentEstimateUi(
        downPaymentUsdCents = down.toLong(),
        installmentUsdCents = perInstallment.toLong(),
        installmentsCount = n,
        frequencyNounPlural = installmentFrequencyNounPlural(settings.installmentFrequency),
    )
}

@Composable
fun rememberInstallmentSettings(): SettingsDto? {
    val context = LocalContext.current
    val settingsRepository = remember(context) {
        val app = context.applicationContext as CredixApp
        SettingsRepositoryImpl(app.network.api, app.network.json)
    }
    // Settings are fetched once per repository instance.
    val settings by produceState<SettingsDto?>(null, settingsRepository) {
        value = settingsRepository.getSettings().getOrNull()
    }
    return settings
}
