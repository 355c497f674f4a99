/*
 * Drives a paged, searchable customer list for a picker screen. UI calls all lead to loadPage,
 * which asks the repository for one page by query and cursor and folds the result into a single
 * StateFlow. The cursor, the running load job and the pending search job are shared mutable state.
 * A reset load starts with no cursor and replaces the items, while loadMore appends and relies on
 * the cursor from the previous page. Query edits are debounced before they start a reset load.
 */
package com.rallavik.credix.viewmodel.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.repository.CustomerDirectoryRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CustomerPickerViewModel(
    private val customerDirectoryRepository: CustomerDirectoryRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(CustomerPickerUiState())
    val uiState: StateFlow<CustomerPickerUiState> = _uiState.asStateFlow()

    /**
     * Cursor from the last successful page; null before any load or after the final page, and
     * ignored on reset loads.
     */
    private var nextCursor: String? = null
    private var loadJob: Job? = null
    /**
     * Set before the first load starts, so a failed first load is not repeated here; refresh
     * reloads instead.
     */
    private var loadedOnce = false
    private var searchJob: Job? = null

    fun loadFirstPageIfNeeded() {
        if (loadedOnce) return
        loadedOnce = true
        loadPage(reset = true)
    }

    fun refresh() {
        loadPage(reset = true)
    }

    fun loadMore() {
        val state = _uiState.value
        // Prevents double paging: nothing is requested while any load runs or after a page came
        // back without a next cursor.
        if (state.isLoading || state.isLoadingMore || state.endReached) return
        loadPage(reset = false)
    }

    fun onQueryChange(value: String) {
        _uiState.update { current ->
            current.copy(query = value)
        }

        // Each change cancels the pending search, so typing three letters quickly issues one reset
        // load 300 ms after the last letter.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            loadPage(reset = true)
        }
    }

    fun selectCustomer(customer: CustomerDto) {
        _uiState.update { current ->
            current.copy(selectedCustomer = customer)
        }
    }

    private fun loadPage(reset: Boolean) {
        val cursor = if (reset) null else nextCursor
        // Trimmed, and a blank query becomes null, so a query of only spaces searches with no
        // filter.
        val query = _uiState.value.query.trim().ifBlank { null }

        _uiState.update { current ->
            if (reset) {
                current.copy(
                    isLoading = true,
                    errorMessage = null
                )
            } else {
                current.copy(
                    isLoadingMore = true,
                    errorMessage = null
                )
            }
        }

        // A newer load cancels the one still running, so a late older page never lands on the
        // new list or moves the cursor.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            customerDirectoryRepository.searchCustomers(
                query = query,
                cursor = cursor
            ).onSuccess { response ->
                nextCursor = response.nextCursor
                // Clears both loading flags, which also covers a loadMore that a refresh cancelled
                // before it could clear its own flag. A reset replaces the list, while a next page
                // is appended (20 items plus a page of 20 gives 40). A null next cursor marks the
                // end.
                _uiState.update { current ->
                    current.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        endReached = response.nextCursor == null,
                        items = if (reset) response.items else current.items + response.items,
                        errorMessage = null
                    )
                }
            }.onFailure { throwable ->
                _uiState.update { current ->
                    current.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        errorMessage = messageFor(throwable)
                    )
                }
            }
        }
    }

    private fun messageFor(throwable: Throwable): String {
        // A when takes the first matching branch, so the network case is checked before the
        // general ApiError branch, which shows the error's own message.
        return when (throwable) {
            is ApiError.NetworkFailure -> "No hay conexión con el servidor."
            is ApiError -> throwable.message
            else -> "No se pudieron cargar los clientes."
        }
    }

    class Factory(
        private val customerDirectoryRepository: CustomerDirectoryRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not checked; any requested type gets this view model through an
            // unchecked cast.
            return CustomerPickerViewModel(customerDirectoryRepository) as T
        }
    }

    private companion object {
        /**
         * Delay in milliseconds between the last query change and the search it triggers.
         */
        const val SEARCH_DEBOUNCE_MS = 300L
    }
}
