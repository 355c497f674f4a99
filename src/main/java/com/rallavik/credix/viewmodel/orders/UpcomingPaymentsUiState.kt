package com.rallavik.credix.viewmodel.orders

import com.rallavik.credix.data.network.dto.UpcomingInstallmentDto

/** Estado de la pantalla "Próximos pagos". */
data class UpcomingPaymentsUiState(
    val items: List<UpcomingInstallmentDto> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val endReached: Boolean = false,
    val errorMessage: String? = null,
    // Selección de cuotas a pagar (multi-select dentro de un pedido)
    val selectedIds: Set<Long> = emptySet(),
    val selectedOrderId: Long? = null,
    val crossOrderWarning: String? = null,
    val includeDownPayment: Boolean = false,
) {
    /** Total en centavos de USD de las cuotas seleccionadas, más la prima si está incluida. */
    val totalSelectedUsdCents: Long
        get() {
            // Installments with a null id are skipped, so they never add to the total even if
            // selected.
            val cuotas = items
                .filter { it.id != null && selectedIds.contains(it.id) }
                .sumOf { it.remainingUsdCents }
            // The down payment is added only when its installment is already in the loaded items;
            // otherwise it counts as 0.
            val prima = if (includeDownPayment) {
                // La prima se selecciona a nivel de pedido. Aquí usamos el installment con
                // isDownPayment y orderId == selectedOrderId si está presente en la lista cargada.
                items.firstOrNull { it.isDownPayment && it.order.id == selectedOrderId }
                    ?.remainingUsdCents ?: 0L
            } else 0L
            // Example: two selected installments of 1500 and 2500 cents plus a 1000-cent down
            // payment give 5000 cents.
            return cuotas + prima
        }
}
