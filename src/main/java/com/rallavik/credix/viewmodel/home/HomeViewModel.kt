package com.rallavik.credix.viewmodel.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.dto.OrderSummaryDto
import com.rallavik.credix.data.repository.CustomerDirectoryRepository
import com.rallavik.credix.data.repository.OrderRepository
import com.rallavik.credix.data.repository.UserRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HomeViewModel(
    private val role: String,
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
    private val customerDirectoryRepository: CustomerDirectoryRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(HomeUiState(role = role))
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun refresh() {
        load()
    }

    private fun load() {
        val isCliente = role == "cliente"
        // Each load clears the previous error; this also runs on refresh, so a retry hides a stale
        // message while loading.
        _uiState.update {
            it.copy(
                isLoading = true,
                errorMessage = null,
                isNivelLoading = isCliente,
            )
        }
        viewModelScope.launch {
            // Paralelizar con async: pedidos y usuario se cargan a la vez.
            val ordersDef = async { orderRepository.getOrders(limit = HOME_ORDER_SAMPLE_SIZE) }
            val userDef = async { userRepository.getCurrentUser() }
            // The user is awaited first because its customerId decides whether the level request
            // is started at all; orders keep loading meanwhile.
            val userResult = userDef.await()
            val userFirstName = userResult.getOrNull()?.fullName?.let(::firstName)
            val customerId =
                if (isCliente) userResult.getOrNull()?.customerId else null
            // Solo en rol cliente con customerId; un fallo deja el nivel vacío,
            // no se mapea a errorMessage global.
            val nivelDef = if (isCliente && customerId != null) {
                async { customerDirectoryRepository.getCustomer(customerId) }
            } else {
                null
            }
            // Orders are applied before the customer level is awaited, so the summary and any
            // error show without waiting on the level request.
            ordersDef.await().fold(
                onSuccess = { page ->
                    val summary = summarizeHomeOrders(role, page.items)
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            hasLoadedOnce = true,
                            userName = userFirstName ?: it.userName,
                            porCobrarHoyUsdCents = summary.porCobrarHoyUsdCents,
                            clientesConVencidasCount = summary.clientesConVencidasCount,
                            saldoPendienteUsdCents = summary.saldoPendienteUsdCents,
                            proximaCuotaFecha = summary.proximaCuotaFecha,
                            pendingOrders = summary.pendingOrders,
                            errorMessage = null,
                        )
                    }
                },
                onFailure = { throwable ->
                    _uiState.update {
                        // On failure hasLoadedOnce is left as it was, so figures from an
                        // earlier successful load stay available alongside the error.
                        it.copy(
                            isLoading = false,
                            userName = userFirstName ?: it.userName,
                            errorMessage = throwable.messageFor(),
                        )
                    }
                },
            )
            // Without a customer lookup, a cliente still had isNivelLoading set to true at
            // the start of load, so it must be cleared here or the level spinner would stay on;
            // other roles never turned it on.
            if (nivelDef == null) {
                if (isCliente) {
                    _uiState.update { it.copy(isNivelLoading = false) }
                }
                return@launch
            }
            val nivelResult = nivelDef.await()
            // A failed level lookup yields null data with no errorMessage, leaving the level
            // section empty.
            val dto = nivelResult.getOrNull()
            _uiState.update {
                it.copy(
                    isNivelLoading = false,
                    nivelCliente = dto?.toNivelClienteUiState(),
                )
            }
        }
    }

    /**
     * NetworkFailure is matched before the general ApiError case because when takes the first
     * branch that fits.
     */
    private fun Throwable.messageFor(): String = when (this) {
        is ApiError.NetworkFailure -> "No hay conexión con el servidor."
        is ApiError -> message
        else -> "No se pudo cargar el resumen."
    }

    class Factory(
        private val role: String,
        private val orderRepository: OrderRepository,
        private val userRepository: UserRepository,
        private val customerDirectoryRepository: CustomerDirectoryRepository,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return HomeViewModel(role, orderRepository, userRepository, customerDirectoryRepository) as T
        }
    }
}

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
            Comparator<OrderSummaryDto> { a, b ->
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
            porCobrarHoyUsdCents = 0L,
            clientesConVencidasCount = 0,
            saldoPendienteUsdCents = pendientes.sumOf { it.balanceUsdCents },
            proximaCuotaFecha = proximoVencimiento,
            pendingOrders = ordenesRecientes,
        )
    } else {
        // "Clientes en mora" cuenta los `customer.id` distintos.
        HomeOrdersSummary(
            porCobrarHoyUsdCents = pendientes.sumOf { it.balanceUsdCents },
            clientesConVencidasCount = activas.filter { it.overdueInstallments > 0 }
                .map { it.customer.id }
                .distinct()
                .size,
            saldoPendienteUsdCents = 0L,
            proximaCuotaFecha = null,
            pendingOrders = ordenesRecientes,
        )
    }
}
