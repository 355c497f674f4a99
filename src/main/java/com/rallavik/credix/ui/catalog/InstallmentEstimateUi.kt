package com.rallavik.credix.ui.catalog

/** Estimación de anticipo + cuotas. */
data class InstallmentEstimateUi(
    val downPaymentUsdCents: Long,
    val installmentUsdCents: Long,
    val installmentsCount: Int,
    val frequencyNounPlural: String,
)
