/*
 * Bundles the home screen's order figures, with money as Long USD cents, alongside the pending
 * order summaries.
 */
package com.rallavik.credix.viewmodel.home

import com.rallavik.credix.data.network.dto.OrderSummaryDto

data class HomeOrdersSummary(
    val porCobrarHoyUsdCents: Long,
    val clientesConVencidasCount: Int,
    val saldoPendienteUsdCents: Long,
    val proximaCuotaFecha: String?,
    val pendingOrders: List<OrderSummaryDto>
)
