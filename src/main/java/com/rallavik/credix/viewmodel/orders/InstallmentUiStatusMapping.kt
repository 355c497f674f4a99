package com.rallavik.credix.viewmodel.orders

import java.time.LocalDate

/**
 * Days after today, inclusive, that still count as due soon.
 */
private const val DUE_SOON_WINDOW_DAYS = 7L

/**
 * Maps an installment's server `status` and due date to its list status: "paid" and "overdue" pass
 * through; otherwise a past due date is overdue, one within the next week is due soon, and anything
 * later is current. Unparseable dates fail safe to [InstallmentUiStatus.CURRENT].
 */
fun installmentUiStatus(
    status: String,
    dueDate: String,
    today: LocalDate = LocalDate.now(),
): InstallmentUiStatus {
    // The server's paid and overdue win over the date; any other status, unknown ones included,
    // falls to the date check.
    if (status == "paid") return InstallmentUiStatus.PAID
    if (status == "overdue") return InstallmentUiStatus.OVERDUE
    // LocalDate.parse accepts only ISO dates such as 2000-01-31; any other text is treated as
    // current.
    val due = runCatching { LocalDate.parse(dueDate) }.getOrNull() ?: return InstallmentUiStatus.CURRENT
    return when {
        // A past due date is shown as overdue even when the server status is not overdue.
        due.isBefore(today) -> InstallmentUiStatus.OVERDUE
        // The window counts inclusively: a due date of today is DUE_SOON, today plus 7 days is
        // still DUE_SOON, and today plus 8 days is CURRENT.
        !due.isAfter(today.plusDays(DUE_SOON_WINDOW_DAYS)) -> InstallmentUiStatus.DUE_SOON
        else -> InstallmentUiStatus.CURRENT
    }
}
