/*
 * Loads upcoming installments from the repository one cursor page at a time and exposes them,
 * together with a multi-installment payment selection, as a single StateFlow.
 * loadFirstPageIfNeeded and refresh start from a null cursor and replace the list. loadMore
 * appends the next page, using the cursor kept from the last successful load. toggleInstallment
 * and toggleDownPayment share selectedOrderId, so installments and the down payment can only be
 * selected from one order at a time.
 */
package com.rallavik.credix.viewmodel.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.UpcomingInstallmentsRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpcomingPaymentsViewModel(
    private val repository: UpcomingInstallmentsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(UpcomingPaymentsUiState())
    val uiState: StateFlow<UpcomingPaymentsUiState> = _uiState.asStateFlow()

    /**
     * Cursor returned by the last successful page. A null value sets endReached, and a failed load
     * leaves it unchanged, so loadMore asks for the same page again.
     */
    private var nextCursor: String? = null
    private var loadJob: Job? = null
    /**
     * Set before the load starts, so a failed first load is not repeated by loadFirstPageIfNeeded;
     * only refresh reloads it.
     */
    private var loadedOnce = false

    fun loadFirstPageIfNeeded() {
        if (loadedOnce) return
        loadedOnce = true
        loadPage(reset = true)
    }

    fun refresh() = loadPage(reset = true)

    fun loadMore() {
        val s = _uiState.value
        // Skips while any load is running, so loadMore never cancels a refresh in progress, and
        // also skips after the last page.
        if (s.isLoading || s.isLoadingMore || s.endReached) return
        loadPage(reset = false)
    }

    private fun loadPage(reset: Boolean) {
        val cursor = if (reset) null else nextCursor
        _uiState.update { if (reset) it.copy(isLoading = true, errorMessage = null) else it.copy(isLoadingMore = true, errorMessage = null) }
        // A newer load cancels the one still running, so a late older page never lands on the
        // new list or moves the cursor.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // On failure, items and the cursor keep their old values and only the loading flags
            // and error message change.
            repository.getUpcomingInstallments(cursor).fold(
                onSuccess = { page ->
                    nextCursor = page.nextCursor
                    _uiState.update {
                        // A reset replaces the list. Otherwise the page is appended, so 20 loaded
                        // items plus a page of 20 give 40.
                        it.copy(
                            items = if (reset) page.items else it.items + page.items,
                            isLoading = false,
                            isLoadingMore = false,
                            endReached = page.nextCursor == null,
                            errorMessage = null,
                        )
                    }
                },
                onFailure = { error ->
                    _uiState.update { it.copy(isLoading = false, isLoadingMore = false, errorMessage = error.messageFor()) }
                },
            )
        }
    }

    // --- Selección multi-cuota ---

    /** Alterna la selección de una cuota. Bloquea mezclar cuotas de dos pedidos (advertencia). */
    fun toggleInstallment(installmentId: Long, orderId: Long) {
        _uiState.update { s ->
            if (s.selectedIds.contains(installmentId)) {
                val nextIds = s.selectedIds - installmentId
                s.copy(
                    selectedIds = nextIds,
                    // The order stays fixed while the down payment is still included.
                    selectedOrderId = if (nextIds.isEmpty() && !s.includeDownPayment) null else s.selectedOrderId,
                    crossOrderWarning = null,
                )
            } else if (s.selectedOrderId != null && s.selectedOrderId != orderId) {
                // Selecting an installment from a different order leaves the selection untouched
                // and only sets the warning.
                s.copy(crossOrderWarning = "Solo puedes pagar varias cuotas si son del mismo pedido.")
            } else {
                s.copy(selectedIds = s.selectedIds + installmentId, selectedOrderId = orderId, crossOrderWarning = null)
            }
        }
    }

    /** La prima es a nivel de pedido: al seleccionarla fija el pedido (mismo control cruzado). */
    fun toggleDownPayment(orderId: Long) {
        _uiState.update { s ->
            if (s.includeDownPayment && s.selectedOrderId == orderId) {
                // Clearing the down payment releases the order only when no installments are still
                // selected.
                s.copy(includeDownPayment = false, selectedOrderId = if (s.selectedIds.isEmpty()) null else s.selectedOrderId, crossOrderWarning = null)
            } else if (s.selectedOrderId != null && s.selectedOrderId != orderId) {
                s.copy(crossOrderWarning = "Solo puedes pagar varias cuotas si son del mismo pedido.")
            } else {
                s.copy(includeDownPayment = true, selectedOrderId = orderId, crossOrderWarning = null)
            }
        }
    }

    /**
     * Branches are tried in order, so NetworkFailure gets its fixed text before the general
     * ApiError branch uses the error's own message. Any other Throwable gets a generic loading
     * message.
     */
    private fun Throwable.messageFor(): String = when (this) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> message
        else -> "No se pudieron cargar los próximos pagos."
    }

    /**
     * Always builds an UpcomingPaymentsViewModel with the given repository, whatever modelClass is
     * requested.
     */
    class Factory(private val repository: UpcomingInstallmentsRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = UpcomingPaymentsViewModel(repository) as T
    }
}
