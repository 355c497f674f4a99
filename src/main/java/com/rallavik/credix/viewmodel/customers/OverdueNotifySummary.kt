/*
 * Counts from notifying selected customers about overdue items: sends per channel, skipped emails
 * by reason, and customers not found or not overdue.
 */
package com.rallavik.credix.viewmodel.customers

data class OverdueNotifySummary(
    val totalSelected: Int,
    val inAppSentCount: Int,
    val emailSentCount: Int,
    val emailSkippedSmtpNotConfigured: Int,
    val emailSkippedNoEmailOnFile: Int,
    val emailSkippedAlreadyNotifiedToday: Int,
    val emailSkippedSendFailed: Int,
    val notFoundCount: Int,
    val noOverdueCount: Int
)
