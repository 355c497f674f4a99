/*
 * Carries the settings values that save() forwards to updateSettings; the FX rate and SMTP fields
 * travel separately.
 */
package com.rallavik.credix.viewmodel.admin

data class SettingsUpdateArgs(
    val downPaymentPct: Int,
    val installmentsCount: Int,
    val installmentFrequency: String,
    val lateFeeType: String,
    val lateFeeValue: Int,
    val lateFeeGraceDays: Int,
    val lateFeeAccrual: String,
)
