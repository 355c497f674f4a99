/*
 * Shows the user's upcoming installments from UpcomingPaymentsViewModel in three sections and, for
 * clients, lets them select cells and submit a payment. Each DTO is mapped to a CuotaCasillero
 * whose id is the installment id, or minus the order id for a down payment. mapeoIdAOrden turns a
 * tapped cell id back into its order, so a toggle reaches toggleInstallment or toggleDownPayment.
 * The screen calls loadFirstPageIfNeeded on entry, refresh on every resume, and loadMore once the
 * last list item becomes visible.
 */
package com.rallavik.credix.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.UpcomingInstallmentDto
import com.rallavik.credix.ui.common.BarraFlotanteDeAccion
import com.rallavik.credix.ui.common.CredixShimmer
import com.rallavik.credix.ui.common.CuotaCasillero
import com.rallavik.credix.ui.common.CuotaEstado
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.LibretaDeCuotas
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.orders.UpcomingGroup
import com.rallavik.credix.viewmodel.orders.UpcomingPaymentsViewModel
import com.rallavik.credix.viewmodel.orders.upcomingGroupFor

@Composable
fun UpcomingPaymentsScreen(
    viewModel: UpcomingPaymentsViewModel,
    esCliente: Boolean,
    onSubmitPayment: (orderId: Long, installmentIds: Set<Long>, includeDownPayment: Boolean) -> Unit,
    onOpenOrders: () -> Unit,
    onBack: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, so state may lag until the screen is
    // visible again.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val lazyListState = rememberLazyListState()

    // Refrescar el listado cuando la pantalla vuelve a foreground.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on owner and view model, so the observer is re-registered if either
    // changes, and it is removed on dispose so a stale screen cannot keep refreshing.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.refresh()
            }
        }
        // Adding an observer to a lifecycle that is already resumed replays ON_RESUME, so refresh
        // also runs on first entry next to loadFirstPageIfNeeded.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadFirstPageIfNeeded() }

    // groupBy keeps the original order of state.items inside each section, and a missing group
    // yields an empty list.
    val (casillerosVencidas, casillerosPorVencer, casillerosAlDia) = remember(state.items, esCliente) {
        val grouped = state.items.groupBy { upcomingGroupFor(it.dueStatus) }
        Triple(
            grouped[UpcomingGroup.OVERDUE].orEmpty()
                .map { it.toCuotaCasillero(esCliente) },
            grouped[UpcomingGroup.DUE_SOON].orEmpty()
                .map { it.toCuotaCasillero(esCliente) },
            grouped[UpcomingGroup.CURRENT].orEmpty()
                .map { it.toCuotaCasillero(esCliente) }
        )
    }

    // Traduccion CuotaCasillero.id -> orderId para que el toggle de la
    // grilla pueda devolverle el orderId real al ViewModel.
    val mapeoIdAOrden = remember(state.items) {
        // Keys follow the same id rule as toCuotaCasillero, so a down payment of order 42 maps -42
        // to 42 and installment 7 of order 42 maps 7 to 42. If two items produce the same key,
        // associate keeps the last one.
        state.items.associate { upcoming ->
            // El inicial usa -orderId como id del casillero.
            val casilleroId = if (upcoming.isDownPayment) -upcoming.order.id else (upcoming.id ?: 0L)
            casilleroId to upcoming.order.id
        }
    }

    // Only clients get a callback; operators pass null, so the grid receives no selection handler.
    val onToggle: ((Long) -> Unit)? = if (esCliente) {
        remember(mapeoIdAOrden, viewModel) {
            { id: Long ->
                val orderId = mapeoIdAOrden[id]
                // Ids missing from the map are ignored silently.
                if (orderId != null) {
                    // A negative id can only be the down-payment sentinel, so only the order id is
                    // passed on.
                    if (id < 0) viewModel.toggleDownPayment(orderId) else viewModel.toggleInstallment(id, orderId)
                }
            }
        }
    } else null

    // Seleccion total mezclando los ids reales con el sentinel del inicial.
    val seleccionadas = remember(state.selectedIds, state.includeDownPayment, state.selectedOrderId) {
        // Example: selectedIds {7, 8}, includeDownPayment true and selectedOrderId 42 give {7, 8,
        // -42}, which marks that order's down-payment cell as selected. With no selected order,
        // the down payment is not marked.
        val base = state.selectedIds
        val selectedOrderId = state.selectedOrderId
        if (state.includeDownPayment && selectedOrderId != null) base + (-selectedOrderId) else base
    }

    // The bar appears as soon as any installment or the down payment is selected.
    val barVisible = state.selectedIds.isNotEmpty() || state.includeDownPayment
    val sectionCount = listOf(casillerosVencidas, casillerosPorVencer, casillerosAlDia).count { it.isNotEmpty() }
    // This mirrors the LazyColumn, since each non-empty section adds a title item and a grid item,
    // and the spinner adds one more. With two non-empty sections while loading more, 2*2+1 = 5
    // items, so the last index is 4.
    val totalItemCount = sectionCount * 2 + (if (state.isLoadingMore) 1 else 0)

    // Disparar loadMore() cuando el ultimo item visible llega al final de la LazyColumn.
    LaunchedEffect(lazyListState, state.items.size) {
        // snapshotFlow emits only when the last visible index changes. The effect restarts when
        // items.size changes, so a new page can trigger another load. While the shimmer or the
        // empty state shows, this list state is not attached, no items are visible, and loadMore
        // is never called.
        snapshotFlow {
            lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
        }.collect { lastVisible ->
            if (lastVisible != null && lastVisible >= totalItemCount - 1) {
                viewModel.loadMore()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        // Clients get no back arrow, while operators do.
        ScreenHeader(
            title = if (esCliente) "Próximos pagos" else "Próximos cobros",
            onBack = if (esCliente) null else onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
        )

        // Acceso a los pedidos completos (todas las cuotas, no solo
        // las proximas).
        VerPedidosEntryRow(
            esCliente = esCliente,
            onOpenOrders = onOpenOrders,
        )

        // The shimmer appears only on the first load; a refresh with items already present keeps
        // the list on screen.
        if (state.isLoading && state.items.isEmpty()) {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(4) {
                    CredixShimmer(modifier = Modifier.fillMaxWidth().height(96.dp))
                }
            }
        } else if (state.items.isEmpty() && !state.isLoading) {
            // An error message replaces the empty text, and only then does the Retry button, which
            // calls refresh, appear.
            EmptyState(
                icon = CredixIcons.calendario,
                title = state.errorMessage ?: if (esCliente) "No tienes cuotas pendientes." else "No hay cuotas pendientes de cobro.",
                actionLabel = if (state.errorMessage != null) "Reintentar" else null,
                onAction = if (state.errorMessage != null) viewModel::refresh else null
            )
        } else {
            // weight(1f) gives the box the height left below the header and the entry row, and the
            // Box lets the action bar overlay the list.
            Box(modifier = Modifier.fillMaxSize().weight(1f)) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = lazyListState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        end = 16.dp,
                        top = 16.dp,
                        // Reservar espacio inferior para que la BarraFlotante de accion no tape el ultimo item del grid.
                        bottom = if (esCliente && barVisible) UPCOMING_BAR_RESERVED_HEIGHT else 16.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Section titles differ from each other, which keeps the item keys built from
                    // them unique.
                    grupoDeCuotas("Vencidas", casillerosVencidas, seleccionadas, onToggle)
                    grupoDeCuotas("Esta quincena", casillerosPorVencer, seleccionadas, onToggle)
                    grupoDeCuotas("Más adelante", casillerosAlDia, seleccionadas, onToggle)

                    // Spinner de "cargando mas" al final del grid.
                    if (state.isLoadingMore) {
                        // This spinner is the extra item counted in totalItemCount.
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(
                                    color = CredixTheme.marca,
                                    strokeWidth = 2.dp,
                                    modifier = Modifier.size(24.dp)
                                )
                            }
                        }
                    }
                }

                if (esCliente) {
                    // Example: the down payment plus 2 installments gives "Pagar el inicial + 2
                    // cuotas", and with 1 installment the plural "s" is dropped.
                    val barLabel = when {
                        state.selectedIds.isEmpty() && state.includeDownPayment -> "Pagar el inicial"
                        state.includeDownPayment ->
                            "Pagar el inicial + ${state.selectedIds.size} cuota" +
                                if (state.selectedIds.size == 1) "" else "s"
                        state.selectedIds.size == 1 -> "Pagar 1 cuota"
                        else -> "Pagar ${state.selectedIds.size} cuotas"
                    }
                    // The callback reads state when it is tapped. If no order is selected it
                    // returns without submitting.
                    BarraFlotanteDeAccion(
                        visible = barVisible,
                        etiqueta = barLabel,
                        montoCents = state.totalSelectedUsdCents,
                        onAccion = {
                            val orderId = state.selectedOrderId ?: return@BarraFlotanteDeAccion
                            onSubmitPayment(orderId, state.selectedIds, state.includeDownPayment)
                        },
                    )
                    // The warning sits just above the bar by using the same reserved height as
                    // bottom padding, and it shows only while the bar is visible.
                    if (barVisible && state.crossOrderWarning != null) {
                        Text(
                            text = state.crossOrderWarning!!,
                            style = MaterialTheme.typography.bodySmall,
                            color = CredixTheme.vencido,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(bottom = UPCOMING_BAR_RESERVED_HEIGHT)
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 4.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Fila-acceso a la pantalla de pedidos. Visible para ambos roles;
 * el texto cambia segun si el usuario es cliente u operador.
 */
@Composable
private fun VerPedidosEntryRow(
    esCliente: Boolean,
    onOpenOrders: () -> Unit,
) {
    // Both roles open the same orders callback; only the texts change.
    ListRowCard(
        onClick = onOpenOrders,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = CredixIcons.cobrar,
                contentDescription = null,
                tint = CredixTheme.marca,
            )
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    text = if (esCliente) "Tus pedidos" else "Estado de cuenta",
                    style = MaterialTheme.typography.bodyLarge,
                    color = CredixTheme.tinta,
                )
                Text(
                    text = if (esCliente) "Cada pedido con su historial completo."
                    else "Todos los pedidos, con su saldo.",
                    style = MaterialTheme.typography.bodySmall,
                    color = CredixTheme.tintaSuave,
                )
            }
            Icon(
                imageVector = CredixIcons.flecha,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = CredixTheme.marca,
            )
        }
    }
}

/** Padding inferior reservado para la BarraFlotanteDeAccion en el LazyColumn. */
private val UPCOMING_BAR_RESERVED_HEIGHT = 92.dp

/**
 * Adds nothing for an empty list, otherwise exactly two items, the title and the grid. That count
 * is what totalItemCount assumes. Keys built from the title stay stable when other sections appear
 * or disappear.
 */
private fun LazyListScope.grupoDeCuotas(
    titulo: String,
    cuotas: List<CuotaCasillero>,
    seleccionadas: Set<Long>,
    onToggle: ((Long) -> Unit)?,
) {
    if (cuotas.isEmpty()) return
    item(key = "titulo-$titulo") {
        Text(
            titulo,
            style = MaterialTheme.typography.titleLarge,
            color = CredixTheme.tinta,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
    item(key = "libreta-$titulo") {
        LibretaDeCuotas(
            cuotas = cuotas,
            seleccionadas = seleccionadas,
            onSeleccionar = onToggle,
        )
    }
}

/**
 * A payment under review takes priority, so an overdue installment with a pending review amount
 * shows as EN_REVISION rather than VENCIDA.
 */
private fun UpcomingInstallmentDto.toCuotaCasillero(esCliente: Boolean): CuotaCasillero {
    val estado = when {
        pendingReviewAmountUsdCents != null -> CuotaEstado.EN_REVISION
        dueStatus == "overdue" -> CuotaEstado.VENCIDA
        else -> CuotaEstado.PENDIENTE
    }
    val idPedido = order.id
    // El cliente solo ve el numero de pedido; el operador ve ademas el
    // nombre del cliente del pedido.
    val subtituloPedido = if (esCliente) "Pedido #$idPedido" else "Pedido #$idPedido · ${order.customer.fullName}"
    // This id must stay in step with the key formula in mapeoIdAOrden, or toggles will resolve to
    // no order. A null installment id becomes 0 and a null number becomes 0.
    return CuotaCasillero(
        id = if (isDownPayment) -order.id else (id ?: 0L),
        number = number ?: 0,
        amountUsdCents = amountUsdCents,
        dueDate = dueDate,
        estado = estado,
        lateFeeUsdCents = lateFeeUsdCents,
        appliedUsdCents = appliedUsdCents,
        remainingUsdCents = remainingUsdCents,
        origenLabel = subtituloPedido,
        esInicial = isDownPayment,
    )
}
