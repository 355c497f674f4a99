package com.rallavik.credix.viewmodel.orders

import com.rallavik.credix.data.network.dto.InstallmentDto
import com.rallavik.credix.data.network.dto.OrderDetailDto
import com.rallavik.credix.data.network.dto.PaymentListItemDto

/**
 * Estado del detalle de un pedido.
 * El progreso ("Cuota n de N") se deriva de `installments`.
 */
data class OrderDetailUiState(
    val order: OrderDetailDto? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val payments: List<PaymentListItemDto> = emptyList(),
) {
    /**
     * Only the exact status "paid" counts; with no order or no installments this is 0.
     */
    val cuotasPagadas: Int get() = order?.installments?.count { it.status == "paid" } ?: 0
    val cuotasTotales: Int get() = order?.installments?.size ?: 0

    /** Cuota que toca: la cuota no pagada con la fecha de vencimiento más temprana. */
    val cuotaQueToca: InstallmentDto?
        get() = order?.installments
            ?.filter { it.status != "paid" }
            ?.minByOrNull { it.dueDate }

    /**
     * Only payments with status "pending" are listed as under review.
     */
    val comprobantesEnRevision: List<PaymentListItemDto>
        get() = payments.filter { it.status == "pending" }

    /**
     * A zero or negative balance counts as settled; with no order loaded it is false.
     */
    val estaSaldado: Boolean
        get() = order != null && order.balanceUsdCents <= 0L
}
