/*
 * Maps each installment frequency to its API value and Spanish display label.
 */
package com.rallavik.credix.viewmodel.admin

enum class InstallmentFrequencyOption(val apiValue: String, val label: String) {
    WEEKLY("weekly", "Semanal"),
    BIWEEKLY("biweekly", "Quincenal"),
    MONTHLY("monthly", "Mensual"),
}
