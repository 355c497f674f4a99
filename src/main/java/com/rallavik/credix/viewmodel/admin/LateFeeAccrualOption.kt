/*
 * Late-fee accrual periods, each pairing the API string with the Spanish label shown.
 */
package com.rallavik.credix.viewmodel.admin

enum class LateFeeAccrualOption(val apiValue: String, val label: String) {
    ONCE("once", "Una sola vez"),
    DAILY("daily", "Cada día"),
    WEEKLY("weekly", "Cada semana"),
    BIWEEKLY("biweekly", "Cada quincena"),
    MONTHLY("monthly", "Cada mes"),
}
