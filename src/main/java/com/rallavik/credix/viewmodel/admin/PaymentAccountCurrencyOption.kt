package com.rallavik.credix.viewmodel.admin

/**
 * apiValue is what the API exchanges; label is shown to the user.
 */
enum class PaymentAccountCurrencyOption(
    val apiValue: String,
    val label: String
) {
    USD("USD", "Dólares (USD)"),
    VES("VES", "Bolívares (VES)");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "usd" does not match and falls back to USD.
         */
        fun fromApiValue(value: String): PaymentAccountCurrencyOption =
            // Unknown values fall back to USD.
            entries.firstOrNull { it.apiValue == value } ?: USD
    }
}
