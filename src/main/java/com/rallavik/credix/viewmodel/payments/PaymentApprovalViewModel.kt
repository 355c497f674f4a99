/*
 * Drives the operator's screen of pending payments, loaded page by page, with approve and reject
 * actions for one payment at a time. Every load goes through loadPage, which fetches the "pending"
 * status with a cursor, then either replaces or appends items in uiState. nextCursor and
 * hasLoadedBeyondFirstPage live outside the state and steer paging. Approve and confirmReject
 * share processingPaymentId as a lock and remove the item from the list only on success. Rejecting
 * first needs startReject to open the inline field, and every review failure goes through
 * handleReviewFailure.
 */
package com.rallavik.credix.viewmodel.payments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.PaymentRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Backs the operator's approval queue of pending payments, and exposes inline
 * approve / reject actions — reject completes the flow in-place through an
 * inline reason field.
 *
 * An [ApiError.PaymentAlreadyReviewed] failure on approve/reject means the
 * payment was already reviewed — the queue is refreshed instead of showing a
 * generic error.
 */
class PaymentApprovalViewModel(
    private val paymentRepository: PaymentRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PaymentApprovalUiState())
    val uiState: StateFlow<PaymentApprovalUiState> = _uiState.asStateFlow()

    /**
     * Cursor from the last successful page. It is null before any load and once a response carries
     * no cursor, and a reset ignores it.
     */
    private var nextCursor: String? = null
    private var loadJob: Job? = null
    /**
     * Set to true only by a successful appended page. A successful reset sets it back to false,
     * which lets refreshOnResume reload again.
     */
    private var hasLoadedBeyondFirstPage: Boolean = false

    /**
     * Reloads the first page on resume, unless a load is already running or
     * further pages have been loaded, so a paged-in queue isn't reset.
     */
    fun refreshOnResume() {
        val current = _uiState.value
        if (current.isLoading || current.isLoadingMore) return
        if (hasLoadedBeyondFirstPage) return
        loadPage(reset = true)
    }

    fun refresh() = loadPage(reset = true)

    fun loadMore() {
        val current = _uiState.value
        // endReached stops paging after a response without a cursor. The loading flags keep a
        // second request from reading the same cursor while one is running.
        if (current.isLoading || current.isLoadingMore || current.endReached) return
        loadPage(reset = false)
    }

    private fun loadPage(reset: Boolean) {
        val cursor = if (reset) null else nextCursor
        if (reset) {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        } else {
            _uiState.update { it.copy(isLoadingMore = true, errorMessage = null) }
        }

        // A newer load cancels the one still running, so a late older page never lands on the
        // new list or moves the cursor.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            paymentRepository.getPayments(
                status = "pending",
                cursor = cursor,
            ).onSuccess { response ->
                nextCursor = response.nextCursor
                hasLoadedBeyondFirstPage = !reset
                // Example: a reset returning 20 items with nextCursor "c1" replaces the list and
                // leaves endReached false. A following loadMore returning 15 items and no cursor
                // appends them, giving 35 items, and sets endReached to true.
                _uiState.update { current ->
                    current.copy(
                        items = if (reset) response.items else current.items + response.items,
                        isLoading = false,
                        isLoadingMore = false,
                        endReached = response.nextCursor == null,
                        errorMessage = null,
                    )
                }
            }.onFailure { error ->
                _uiState.update {
                    // On failure the items, nextCursor and hasLoadedBeyondFirstPage stay as they
                    // were, so loadMore retries from the same cursor.
                    it.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        errorMessage = error.messageFor(),
                    )
                }
            }
        }
    }

    fun approve(paymentId: Long) {
        val current = _uiState.value
        // processingPaymentId is a lock shared with confirmReject: while any review call is in
        // flight, further approve or reject calls return without doing anything.
        if (current.processingPaymentId != null) return
        _uiState.update { it.copy(processingPaymentId = paymentId, errorMessage = null) }
        viewModelScope.launch {
            paymentRepository.approvePayment(paymentId).onSuccess {
                _uiState.update {
                    it.copy(
                        processingPaymentId = null,
                        items = it.items.filterNot { item -> item.id == paymentId },
                    )
                }
            }.onFailure { error ->
                handleReviewFailure(error = error)
            }
        }
    }

    /**
     * Opening the field for one payment replaces any other open field and clears the reason typed
     * before.
     */
    fun startReject(paymentId: Long) {
        _uiState.update { it.copy(rejectingPaymentId = paymentId, rejectReason = "") }
    }

    fun cancelReject() {
        _uiState.update { it.copy(rejectingPaymentId = null, rejectReason = "") }
    }

    fun onRejectReasonChange(value: String) {
        _uiState.update { it.copy(rejectReason = value) }
    }

    fun confirmReject() {
        val current = _uiState.value
        val paymentId = current.rejectingPaymentId ?: return
        // The reason is optional, as the field says; a blank one goes out as null.
        if (current.processingPaymentId != null) return

        // The inline field closes before the request. rejectReason stays in state until the next
        // startReject or cancelReject clears it.
        _uiState.update { it.copy(processingPaymentId = paymentId, rejectingPaymentId = null, errorMessage = null) }
        viewModelScope.launch {
            // The reason comes from the snapshot taken at entry and is trimmed, so " late " is
            // sent as "late".
            paymentRepository.rejectPayment(paymentId, reason = current.rejectReason.trim().ifBlank { null }).onSuccess {
                _uiState.update {
                    it.copy(
                        processingPaymentId = null,
                        items = it.items.filterNot { item -> item.id == paymentId },
                    )
                }
            }.onFailure { error ->
                handleReviewFailure(error = error)
            }
        }
    }

    private fun handleReviewFailure(error: Throwable) {
        // An already-reviewed payment counts as stale data. The lock is released and the first
        // page is reloaded with no error shown; once that reload succeeds it replaces any paged-in
        // items.
        if (error is ApiError.PaymentAlreadyReviewed) {
            _uiState.update { it.copy(processingPaymentId = null) }
            refresh()
        } else {
            _uiState.update {
                it.copy(
                    processingPaymentId = null,
                    errorMessage = error.messageFor(),
                )
            }
        }
    }

    /**
     * NetworkFailure must stay above the general ApiError branch, which would otherwise catch it
     * first and show the error's own message.
     */
    private fun Throwable.messageFor(): String = when (this) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> message
        else -> "No se pudo procesar el comprobante."
    }

    class Factory(
        private val paymentRepository: PaymentRepository,
    ) : ViewModelProvider.Factory {
        /**
         * create ignores modelClass and always builds this view model with the stored repository.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PaymentApprovalViewModel(paymentRepository) as T
    }
}
