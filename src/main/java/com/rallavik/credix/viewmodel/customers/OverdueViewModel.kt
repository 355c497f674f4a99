/*
 * Holds the overdue-customer screen state in one StateFlow and drives cursor paging, debounced
 * filter reloads, row selection and the notify call through OverdueRepository. Every reload path
 * ends in loadPage, which shares nextCursor and loadJob outside the flow, and loadMore appends
 * pages using the stored cursor. Results and failures are written back into the state, with errors
 * turned into user text by messageFor.
 */
package com.rallavik.credix.viewmodel.customers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.OverdueRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OverdueViewModel(
    private val overdueRepository: OverdueRepository,
) : ViewModel() {

    private companion object {
        const val FILTER_DEBOUNCE_MS = 300L
    }

    private val _uiState = MutableStateFlow(OverdueUiState())
    val uiState: StateFlow<OverdueUiState> = _uiState.asStateFlow()

    /**
     * Cursor for the next page, taken from the last successful response; null means there is no
     * further page, and a reset load ignores it.
     */
    private var nextCursor: String? = null
    private var loadJob: Job? = null
    /**
     * Set before the request starts, so loadFirstPageIfNeeded loads at most once even if that load
     * fails; refresh is the way to retry.
     */
    private var loadedOnce = false
    private var filterJob: Job? = null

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
        // Skips while any load is running or after the last page, so the stored cursor is not
        // requested twice.
        if (state.isLoading || state.isLoadingMore || state.endReached) return
        loadPage(reset = false)
    }

    fun onMinDaysOverdueChange(value: String) {
        _uiState.update { it.copy(minDaysOverdueText = value) }
        scheduleFilterReload()
    }

    fun onMinAmountChange(value: String) {
        _uiState.update { it.copy(minAmountUsdText = value) }
        scheduleFilterReload()
    }

    /**
     * Each keystroke cancels the pending reload, so only the text left unchanged for 300 ms
     * triggers a request. Invalid text leaves the current list as it is and schedules nothing.
     */
    private fun scheduleFilterReload() {
        filterJob?.cancel()
        if (_uiState.value.hasInvalidFilterText) return
        filterJob = viewModelScope.launch {
            delay(FILTER_DEBOUNCE_MS)
            loadPage(reset = true)
        }
    }

    fun toggleSelection(customerId: Long) {
        _uiState.update { state ->
            val selected = state.selectedIds
            state.copy(
                selectedIds = if (customerId in selected) {
                    selected - customerId
                } else {
                    selected + customerId
                },
            )
        }
    }

    fun clearSelection() {
        _uiState.update { it.copy(selectedIds = emptySet()) }
    }

    fun dismissNotifyResult() {
        _uiState.update { it.copy(notifyResult = null, notifyError = null) }
    }

    fun avisarSeleccionados() {
        val ids = _uiState.value.selectedIds.toList()
        // The ids are copied before launching, and isNotifying blocks a second call until the
        // first one finishes.
        if (ids.isEmpty() || _uiState.value.isNotifying) return
        _uiState.update { it.copy(isNotifying = true, notifyResult = null, notifyError = null) }
        viewModelScope.launch {
            overdueRepository.notify(ids)
                .onSuccess { response ->
                    _uiState.update {
                        // The selection is cleared only on success; a failure keeps it, so the
                        // same customers can be sent again.
                        it.copy(
                            isNotifying = false,
                            notifyResult = response,
                            selectedIds = emptySet(),
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(isNotifying = false, notifyError = messageFor(throwable))
                    }
                }
        }
    }

    private fun loadPage(reset: Boolean) {
        val cursor = if (reset) null else nextCursor
        // Filters are read when the request is made, not when it answers.
        val (minDays, minCents) = _uiState.value.filterArgs
        _uiState.update {
            if (reset) {
                // A reset keeps the old items on screen until the new page replaces them.
                it.copy(isLoading = true, errorMessage = null)
            } else {
                it.copy(isLoadingMore = true, errorMessage = null)
            }
        }
        // A newer load cancels the one still running, so a late older page never lands on the
        // new list or moves the cursor.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            overdueRepository.listOverdueCustomers(minDays, minCents, cursor)
                .onSuccess { response ->
                    nextCursor = response.nextCursor
                    _uiState.update { state ->
                        state.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            errorMessage = null,
                            items = if (reset) response.items else state.items + response.items,
                            endReached = response.nextCursor == null,
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        // A failure leaves items, cursor and endReached untouched, so loadMore can
                        // retry the same page.
                        it.copy(
                            isLoading = false,
                            isLoadingMore = false,
                            errorMessage = messageFor(throwable),
                        )
                    }
                }
        }
    }

    /**
     * NetworkFailure is matched before the general ApiError branch, so it gets the fixed
     * connection text.
     */
    private fun messageFor(throwable: Throwable): String = when (throwable) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> throwable.message
        else -> "No se pudo completar la operación."
    }

    class Factory(
        private val overdueRepository: OverdueRepository,
    ) : ViewModelProvider.Factory {
        /**
         * create ignores modelClass and always builds OverdueViewModel, so the cast holds only
         * when that class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            OverdueViewModel(overdueRepository) as T
    }
}
