/*
 * Runs searchClients with the value readQuery takes from the query and passes the loading, results
 * and error states through; the body matches runClientSearch.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.runtime.MutableState
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.repository.CustomerDirectoryRepository

internal suspend fun retryClientSearch(
    query: MutableState<String>,
    repository: CustomerDirectoryRepository,
    isLoading: MutableState<Boolean>,
    customers: MutableState<List<CustomerDto>>,
    errorMessage: MutableState<String>,
) = searchClients(repository, isLoading, customers, errorMessage, readQuery(query))
