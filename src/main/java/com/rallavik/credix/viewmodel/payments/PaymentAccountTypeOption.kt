/*
 * Pairs each payment account type with the string the API uses and a display label, and converts
 * an incoming API string back to its option.
 */
package com.rallavik.credix.viewmodel.payments

enum class PaymentAccountTypeOption(val apiValue: String, val label: String) {
    PAGO_MOVIL("pago_movil", "Pago móvil"),
    TRANSFERENCIA("transferencia", "Transferencia"),
    ZELLE("zelle", "Zelle"),
    EFECTIVO("efectivo", "Efectivo"),
    OTRO("otro", "Otro");

    companion object {
        // Unknown API values fall back to OTRO
        fun fromApiValue(value: String): PaymentAccountTypeOption {
            // Matching is exact and case-sensitive, so "Zelle" or " zelle" also falls back.
            return entries.firstOrNull { it.apiValue == value } ?: OTRO
        }
    }
}
