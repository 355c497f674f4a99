/*
 * Holds the overdue-customers screen state: loaded rows, paging flags, raw filter text, selected
 * ids and notify outcome. Filter text is parsed again on every read, so filterArgs and
 * hasInvalidFilterText always reflect the current text.
 */
package com.rallavik.credix.viewmodel.customers

import com.rallavik.credix.data.network.dto.OverdueCustomerDto
import com.rallavik.credix.data.network.dto.OverdueNotifyResponseDto

data class OverdueUiState(
    val items: List<OverdueCustomerDto> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val endReached: Boolean = false,
    val errorMessage: String? = null,
    val minDaysOverdueText: String = "",
    val minAmountUsdText: String = "",
    val selectedIds: Set<Long> = emptySet(),
    val isNotifying: Boolean = false,
    val notifyResult: OverdueNotifyResponseDto? = null,
    val notifyError: String? = null,
) {
    /**
     * A part is null when its text is blank or unparseable.
     */
    internal val filterArgs: Pair<Int?, Long?>
        get() = parsedMinDaysOverdue to parsedMinAmountUsdCents

    val hasInvalidFilterText: Boolean
        get() {
            val daysValid =
                minDaysOverdueText.isBlank() || parsedMinDaysOverdue != null
            val amountValid =
                minAmountUsdText.isBlank() || parsedMinAmountUsdCents != null
            // Blank counts as valid, but "-3" days is not blank and parses to null, so this
            // returns true.
            return !(daysValid && amountValid)
        }

    val selectedCount: Int get() = selectedIds.size

    private val parsedMinDaysOverdue: Int?
        get() = minDaysOverdueText.trim().toIntOrNull()?.takeIf { it >= 0 }

    private val parsedMinAmountUsdCents: Long?
        get() = parseUsdFilterToCents(minAmountUsdText)
}
