package com.rallavik.credix.viewmodel.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.OrderRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives one cursor-paginated window of orders, optionally scoped to [customerId].
 */
class OrderListViewModel(
    private val orderRepository: OrderRepository,
    private val customerId: Long? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OrderListUiState())
    val uiState: StateFlow<OrderListUiState> = _uiState.asStateFlow()

    // Cursor-pagination bookkeeping, kept off the rendered state. Valid only while every request
    // carries the same filter, which never changes after a view model is built.
    private var nextCursor: String? = null
    private var loadJob: Job? = null
    private var loadedOnce = false

    /**
     * Loads the first page only on the first call; later calls leave the list as it is.
     */
    fun loadFirstPageIfNeeded() {
        // The flag is set before the request, so a failed first load is not retried here; refresh
        // starts over instead.
        if (loadedOnce) return
        loadedOnce = true
        loadPage(reset = true)
    }

    /** Restarts from the first page, replacing whatever was showing. */
    fun refresh() = loadPage(reset = true)

    /** Fetches the next page and appends it; a no-op while loading or once the end has been reached. */
    fun loadMore() {
        val state = _uiState.value
        // Blocks a second fetch while one is in flight, which could append the same page twice,
        // and stops requests once the server has signalled the end.
        if (state.isLoading || state.isLoadingMore || state.endReached) return
        loadPage(reset = false)
    }

    private fun loadPage(reset: Boolean) {
        // A null cursor asks for the first page; otherwise the cursor saved from the last
        // successful page is used.
        val cursor = if (reset) null else nextCursor

        // Only the flag for this kind of load is raised, and the other keeps its value, so a reset
        // does not hide a load-more spinner or the reverse.
        _uiState.update {
            it.copy(
                isLoading = if (reset) true else it.isLoading,
                isLoadingMore = if (reset) it.isLoadingMore else true,
                errorMessage = null,
            )
        }

        // A newer load cancels the one still running, so a late older page never lands on the
        // new list or moves the cursor.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            orderRepository.getOrders(customerId = customerId, cursor = cursor).fold(
                onSuccess = { page ->
                    nextCursor = page.nextCursor
                    _uiState.update {
                        // A reset replaces the list; otherwise the page is appended, so 20 items
                        // plus a page of 20 gives 40.
                        it.copy(
                            items = if (reset) page.items else it.items + page.items,
                            isLoading = false,
                            isLoadingMore = false,
                            endReached = page.nextCursor == null,
                            errorMessage = null,
                        )
                    }
                },
                onFailure = { throwable ->
                    _uiState.update {
                        // The cursor, items and endReached are left unchanged, so the next
                        // loadMore retries the same cursor.
                        it.copy(isLoading = false, isLoadingMore = false, errorMessage = messageFor(throwable))
                    }
                },
            )
        }
    }

    private fun messageFor(throwable: Throwable): String = when (throwable) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> throwable.message
        else -> "No se pudo cargar el estado de cuenta."
    }

    class Factory(
        private val orderRepository: OrderRepository,
        private val customerId: Long? = null,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because this factory ignores modelClass and always builds an
         * OrderListViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            OrderListViewModel(orderRepository, customerId) as T
    }
}
