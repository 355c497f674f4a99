/*
 * Immutable state of the customer picker: the search query, loaded customers, two loading flags,
 * an end marker, an error and the selected customer.
 */
package com.rallavik.credix.viewmodel.customers

import com.rallavik.credix.data.network.dto.CustomerDto

data class CustomerPickerUiState(
    val query: String = "",
    val items: List<CustomerDto> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val endReached: Boolean = false,
    val errorMessage: String? = null,
    val selectedCustomer: CustomerDto? = null,
)
