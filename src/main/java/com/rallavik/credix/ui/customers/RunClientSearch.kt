/*
 * Hands the value readQuery takes from the query to searchClients, together with the shared
 * loading, results and error states; retryClientSearch makes the same call.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.runtime.MutableState
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.repository.CustomerDirectoryRepository

internal suspend fun runClientSearch(
    query: MutableState<String>,
    repository: CustomerDirectoryRepository,
    isLoading: MutableState<Boolean>,
    customers: MutableState<List<CustomerDto>>,
    errorMessage: MutableState<String>,
) = searchClients(repository, isLoading, customers, errorMessage, readQuery(query))
