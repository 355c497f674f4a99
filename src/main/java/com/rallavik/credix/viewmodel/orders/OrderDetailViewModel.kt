/*
 * Holds an order detail screen's state in one state flow. Building the view model starts a load at
 * once, and refresh runs the same load again. Within one coroutine, the order result is awaited
 * before payments are requested.
 */
package com.rallavik.credix.viewmodel.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.repository.OrderRepository
import com.rallavik.credix.data.repository.PaymentRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads one order, then its payment history.
 *
 * The history is fetched even when the order fails to load, and a history failure is ignored,
 * so it never hides the order.
 */
class OrderDetailViewModel(
    private val orderId: Long,
    private val orderRepository: OrderRepository,
    private val paymentRepository: PaymentRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OrderDetailUiState())
    val uiState: StateFlow<OrderDetailUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        // Clearing errorMessage here hides an earlier failure while a retry runs.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // Only the order result clears isLoading, so the payments request below runs with the
            // flag already false.
            orderRepository.getOrder(orderId).fold(
                onSuccess = { order ->
                    _uiState.update { it.copy(isLoading = false, order = order) }
                },
                onFailure = { throwable ->
                    _uiState.update { it.copy(isLoading = false, errorMessage = messageFor(throwable)) }
                },
            )

            // Only the page's items are kept, and a failure leaves payments from any earlier load
            // in place.
            paymentRepository.getPayments(orderId = orderId).onSuccess { page ->
                _uiState.update { it.copy(payments = page.items) }
            }
        }
    }

    fun refresh() = load()

    /**
     * Network failures get a fixed text, other ApiError types show their own message, and any
     * other throwable gets a generic text.
     */
    private fun messageFor(throwable: Throwable): String = when (throwable) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> throwable.message
        else -> "No se pudo cargar el pedido."
    }

    class Factory(
        private val orderId: Long,
        private val orderRepository: OrderRepository,
        private val paymentRepository: PaymentRepository,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            OrderDetailViewModel(orderId, orderRepository, paymentRepository) as T
    }
}
