package com.rallavik.credix.viewmodel.home

import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.dto.OrderSummaryDto

// --- Pantalla de inicio (dashboard) ---

/** Máximo de items que muestra "Tus pedidos recientes" del tab Órdenes. */
internal const val HOME_LIST_LIMIT = 4

private const val HOME_ORDER_SAMPLE_SIZE = 50

/** Sorting tie-break: órdenes sin `nextDueDate` caen al final. */
private const val NO_DUE_DATE_SORT_KEY = "9999-99-99"

/** Estados que NO son cobrables — fuera del summary y del listado. */
private val ESTADOS_NO_COBRABLES = setOf("cancelled", "completed")

/** Trae el nivel del cliente desde CustomerDto.level/availableUsdCents/nextLevel. */
internal fun CustomerDto.toNivelClienteUiState(): NivelClienteUiState? {
    // A missing level or missing available amount yields null, so no level state is shown; only
    // the next level is optional.
    val nivel = level ?: return null
    val cupo = availableUsdCents ?: return null
    return NivelClienteUiState(
        nombre = nivel.name,
        simbolo = nivel.symbol,
        cupoDisponibleUsdCents = cupo,
        siguienteNivel = nextLevel?.let {
            SiguienteNivelUiState(
                nombre = it.name,
                simbolo = it.symbol,
                cuotasPuntualesFaltantes = it.onTimeInstallmentsRemaining,
            )
        },
    )
}

/** Trim + primer token = primer nombre para el saludo. */
internal fun firstName(fullName: String): String =
    fullName.trim().substringBefore(' ')

/**
 * Resume las órdenes del usuario.
 *
 * - Filtra estados terminales ([ESTADOS_NO_COBRABLES]).
 * - Filtra órdenes saldadas (`balanceUsdCents <= 0`).
 * - Órdenes ordenadas por urgencia: más cuotas vencidas primero, después por
 *   `nextDueDate` ascendente.
 * - "Tus pedidos recientes" toma los primeros 4 después del sort.
 * - KPIs:
 *   - admin/vendedor: total fiado pendiente + clientes mora (distinct customerId).
 *   - cliente: saldo al día = balance total; próximo vencimiento = min nextDueDate.
 */
internal fun summarizeHomeOrders(role: String, orders: List<OrderSummaryDto>): HomeOrdersSummary {
    // Pre-filter una sola vez: las órdenes activas (cobrables) son la única
    // base de todos los cálculos de esta capa.
    val activas = orders.filter { it.status !in ESTADOS_NO_COBRABLES }
    // Zero and negative balances count as settled and leave the list, the totals and the next due
    // date. Overdue customers are still counted from every active order.
    val pendientes = activas.filter { it.balanceUsdCents > 0 }

    // Urgency order: more overdue installments first, then earliest due date. After sorting, the
    // first HOME_LIST_LIMIT orders are kept.
    val ordenesRecientes: List<OrderSummaryDto> = pendientes
        .sortedWith(
            java.util.Comparator { a, b ->
                compareValues(b.overdueInstallments, a.overdueInstallments)
            }.thenComparator { a, b ->
                val ka = a.nextDueDate ?: NO_DUE_DATE_SORT_KEY
                // Undated orders sort last because "9999-99-99" compares after any yyyy-MM-dd
                // date. For example, "2024-03-01" < "9999-99-99".
                val kb = b.nextDueDate ?: NO_DUE_DATE_SORT_KEY
                // Plain string comparison matches date order only for zero-padded ISO dates.
                compareValues(ka, kb)
            },
        )
        .take(HOME_LIST_LIMIT)

    // Only the exact string "cliente" gets the customer KPIs. Every other role gets the admin or
    // seller totals.
    return if (role == "cliente") {
        // Null when no pending order has a due date. The earliest date is taken by string order.
        val proximoVencimiento = pendientes
            .filter { it.nextDueDate != null }
            .minByOrNull { it.nextDueDate!! }
            ?.nextDueDate
        // The admin fields are zeroed so a customer never sees portfolio totals.
        HomeOrdersSummary(
            totalFiadoPendienteUsdCents = 0L,
            clientesEnMora = 0,
            totalSaldoAlDiaUsdCents = pendientes.sumOf { it.balanceUsdCents },
            cuotaProximoVencimientoIso = proximoVencimiento,
            recientes = ordenesRecientes,
        )
    } else {
        // "Clientes en mora" cuenta los `customer.id` distintos.
        HomeOrdersSummary(
            totalFiadoPendienteUsdCents = pendientes.sumOf { it.balanceUsdCents },
            clientesEnMora = activas.filter { it.overdueInstallments > 0 }
                .map { it.customer.id }
                .distinct()
                .size,
            totalSaldoAlDiaUsdCents = 0L,
            cuotaProximoVencimientoIso = null,
            recientes = ordenesRecientes,
        )
    }
}
