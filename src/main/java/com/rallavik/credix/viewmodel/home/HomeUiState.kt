/*
 * Holds the home screen's state: a required role, loading and error flags, and the order figures
 * from HomeOrdersSummary under the same names, plus optional client-level data with its own
 * loading flag.
 */
package com.rallavik.credix.viewmodel.home

import com.rallavik.credix.data.network.dto.OrderSummaryDto

/**
 * The defaults describe a first load in progress: isLoading is true, hasLoadedOnce is false,
 * totals are zero and pendingOrders is empty.
 */
data class HomeUiState(
    val role: String,
    val userName: String? = null,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val hasLoadedOnce: Boolean = false,
    val porCobrarHoyUsdCents: Long = 0,
    val clientesConVencidasCount: Int = 0,
    val saldoPendienteUsdCents: Long = 0,
    val proximaCuotaFecha: String? = null,
    val pendingOrders: List<OrderSummaryDto> = emptyList(),
    val isNivelLoading: Boolean = false,
    val nivelCliente: NivelClienteUiState? = null
)
