/*
 * Holds the payment approval screen's state: the loaded payments plus flags for first load, paging
 * and list end.
 */
package com.rallavik.credix.viewmodel.payments

import com.rallavik.credix.data.network.dto.PaymentListItemDto

/**
 * Each id field tracks one payment at a time; null means none.
 */
data class PaymentApprovalUiState(
    val items: List<PaymentListItemDto> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val endReached: Boolean = false,
    val errorMessage: String? = null,
    val processingPaymentId: Long? = null,
    val rejectingPaymentId: Long? = null,
    val rejectReason: String = ""
)
