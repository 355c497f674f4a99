package com.rallavik.credix.viewmodel.orders

import com.rallavik.credix.data.network.dto.OrderSummaryDto

/** Drives one screen that lists a cursor-paginated window of orders. */
data class OrderListUiState(
    val items: List<OrderSummaryDto> = emptyList(),
    val isLoading: Boolean = false,
    /** A next page is being fetched while the current pages stay on screen. */
    val isLoadingMore: Boolean = false,
    /**
     * True once the server returned no next cursor; keeps further pages from being requested.
     */
    val endReached: Boolean = false,
    val errorMessage: String? = null,
)
