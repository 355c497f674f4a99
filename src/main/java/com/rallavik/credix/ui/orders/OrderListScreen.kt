/*
 * Shows a paginated list of orders, with a shortcut row to upcoming payments above it.
 * OrderListScreen collects the view model's uiState and asks for the first page when it enters
 * composition. It watches the list's scroll position and calls loadMore near the end. It picks one
 * of three bodies: placeholders, an empty or error message, or the order rows. Each OrderRow maps
 * the order's status string to a label and pill colours through orderStatusLabel and
 * orderStatusPillColors. The esCliente flag switches the wording between the customer's own view
 * and a view that also names the customer.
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.OrderSummaryDto
import com.rallavik.credix.ui.common.CredixShimmer
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.StaggeredListItem
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.common.formatShortDate
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers
import com.rallavik.credix.viewmodel.orders.OrderListViewModel

/**
 * Stateless apart from the scroll state: every load decision goes through the view model, and
 * navigation is delegated to the three callbacks.
 */
@Composable
fun OrderListScreen(
    viewModel: OrderListViewModel,
    title: String,
    esCliente: Boolean,
    onOrderClick: (Long) -> Unit,
    onOpenUpcomingPayments: () -> Unit,
    onBack: () -> Unit,
) {
    // The state is collected with the lifecycle, so collection pauses while the screen is below
    // the started state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // Keyed on Unit, so this runs when the screen enters composition, not on each recomposition;
    // whether a load is actually skipped is up to the view model.
    LaunchedEffect(Unit) { viewModel.loadFirstPageIfNeeded() }

    // Paginación infinita: pedir más antes de llegar al final de la página
    // cargada.
    LaunchedEffect(listState, state.items.size) {
        // The effect is keyed on items.size, so it restarts with the current size after each page
        // arrives, and snapshotFlow re-emits the last visible index at once. With 20 items the
        // threshold is 17, so loadMore fires when row 17 or later is the last visible one.
        snapshotFlow {
            listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
        }.collect { lastVisible ->
            if (lastVisible != null && lastVisible >= state.items.size - 3) {
                // A restart can call this again while the user is still near the end; what a call
                // during an ongoing load does is decided in the view model.
                viewModel.loadMore()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = title,
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )
        // Atajo a la pantalla de "Próximos pagos".
        ProximosPagosEntryRow(
            esCliente = esCliente,
            onClick = onOpenUpcomingPayments,
        )
        // Branch order matters: the list branch also covers non-empty items while loading or after
        // a failed loadMore, so errorMessage is not shown once any rows exist.
        when {
            // Primera carga (sin nada que mostrar todavía): filas de carga.
            state.isLoading && state.items.isEmpty() -> {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Four fixed placeholders with no listState attached; with no visible items
                    // the pagination effect sees null and never calls loadMore.
                    items(4) { OrderRowSkeleton() }
                }
            }
            state.items.isEmpty() && !state.isLoading -> {
                // Si la carga falló, el estado vacío muestra el error y ofrece reintentar.
                val isError = state.errorMessage != null
                // The same empty state serves two cases: with errorMessage set it shows that text
                // and a retry that reloads the first page; otherwise it shows the neutral "no
                // orders" text and no action.
                EmptyState(
                    icon = CredixIcons.cobranzas,
                    title = state.errorMessage ?: "Todavía no hay pedidos con saldo pendiente.",
                    actionLabel = if (isError) "Reintentar" else null,
                    onAction = if (isError) viewModel::refresh else null,
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Filas con key = id del pedido; StaggeredListItem anima su entrada.
                itemsIndexed(state.items, key = { _, order -> order.id }) { i, order ->
                    StaggeredListItem(index = i) {
                        // The click passes only the order id upward.
                        OrderRow(order, esCliente) { onOrderClick(order.id) }
                    }
                }
                // The footer is an extra item after the orders, so its index equals items.size and
                // still satisfies the pagination threshold.
                if (state.isLoadingMore) item { ListLoadingMoreFooter() }
            }
        }
    }
}

/** Colores de StatusPill (contenedor, contenido) por estado de pedido. */
@Composable
internal fun orderStatusPillColors(status: String): Pair<Color, Color> {
    // Keep these status strings in step with orderStatusLabel. Any status not listed here falls
    // back to the neutral surfaceVariant pair instead of failing.
    val statusColors = CredixTheme.statusColors
    val scheme = MaterialTheme.colorScheme
    return when (status) {
        "active" -> scheme.primaryContainer to scheme.primary
        "completed" -> statusColors.current to statusColors.onCurrent
        "cancelled" -> statusColors.overdue to statusColors.onOverdue
        "pending_down_payment" -> statusColors.dueSoon to statusColors.onDueSoon
        else -> scheme.surfaceVariant to scheme.onSurfaceVariant
    }
}

/**
 * Sits above every body, so it stays visible during the first load and in the empty and error
 * states.
 */
@Composable
private fun ProximosPagosEntryRow(esCliente: Boolean, onClick: () -> Unit) {
    ListRowCard(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both icons pass a null content description, so accessibility services read only the
            // two texts.
            Icon(CredixIcons.calendario, null, tint = CredixTheme.marca)
            // weight(1f) takes the width the icons leave free, which keeps the arrow pinned to the
            // right edge.
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    "Próximos pagos",
                    style = MaterialTheme.typography.bodyLarge,
                    color = CredixTheme.tinta,
                )
                Text(
                    if (esCliente) "Todas tus cuotas, ordenadas por fecha."
                    else "Todas las cuotas por cobrar, ordenadas por fecha.",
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

/**
 * The card wraps three blocks: title with status pill, the amount row, and an optional overdue or
 * due-date line.
 */
@Composable
private fun OrderRow(
    order: OrderSummaryDto,
    esCliente: Boolean,
    onClick: () -> Unit,
) {
    ListRowCard(onClick = onClick) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The customer's own view omits the name, since every order there is theirs; long
            // titles are cut to one line with an ellipsis.
            val titulo = if (esCliente) "Pedido #${order.id}" else "Pedido #${order.id} · ${order.customer.fullName}"
            Text(
                titulo,
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The Pair is destructured into container and content colours for the pill.
            val (container, onContainer) = orderStatusPillColors(order.status)
            StatusPill(orderStatusLabel(order.status), container, onContainer)
        }

        // Monto principal: lo que falta pagar (nunca negativo); el total va al lado.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(
                modifier = Modifier.weight(1f).padding(end = 8.dp),
            ) {
                Text(
                    if (esCliente) "Te falta" else "Saldo",
                    style = MaterialTheme.typography.labelMedium,
                    color = CredixTheme.tintaSuave,
                )
                // A negative balance is passed as 0. For example, -500 cents is formatted as zero,
                // while the total next to it is shown unclamped.
                Text(
                    formatUsdCents(order.balanceUsdCents.coerceAtLeast(0)),
                    style = MaterialTheme.typography.titleLarge.withTabularNumbers(),
                    color = CredixTheme.marca,
                    maxLines = 1,
                )
            }
            Text(
                "de ${formatUsdCents(order.totalUsdCents)}",
                style = MaterialTheme.typography.bodyMedium.withTabularNumbers(),
                color = CredixTheme.tintaSuave,
                maxLines = 1,
            )
        }

        // The overdue pill takes precedence over the next due date. With zero overdue installments
        // and a null nextDueDate, neither line is drawn.
        if (order.overdueInstallments > 0) {
            val status = CredixTheme.statusColors
            // Chooses the singular or plural form: 1 gives "1 cuota vencida", 3 gives "3 cuotas
            // vencidas".
            val vencidoLabel = if (order.overdueInstallments == 1) "1 cuota vencida"
                else "${order.overdueInstallments} cuotas vencidas"
            StatusPill(
                vencidoLabel,
                status.overdue, status.onOverdue,
                modifier = Modifier.padding(top = 8.dp),
                icon = CredixIcons.vencido,
            )
        } else if (order.nextDueDate != null) {
            // The prefix changes with the viewer, and the date is formatted by formatShortDate.
            val prefix = if (esCliente) "Tu próxima cuota vence el " else "Próximo vencimiento: "
            Text(
                prefix + formatShortDate(order.nextDueDate),
                style = MaterialTheme.typography.labelMedium,
                color = CredixTheme.tintaSuave,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
    }
}

/**
 * Unknown statuses are returned unchanged, so a new backend value still shows as its raw string.
 */
internal fun orderStatusLabel(status: String): String = when (status) {
    "pending_down_payment" -> "Pendiente de inicial"
    "active" -> "Activo"
    "completed" -> "Completado"
    "cancelled" -> "Cancelado"
    else -> status
}

/** Fila de carga mientras llega la primera página, del alto de una [OrderRow]. */
@Composable
private fun OrderRowSkeleton() {
    // A fixed 112 dp height is used, so the placeholder does not measure any real row.
    CredixShimmer(modifier = Modifier.fillMaxWidth().height(112.dp))
}

/** Spinner de "cargando más" al final de la lista. */
@Composable
private fun ListLoadingMoreFooter() {
    // The full-width Box centres the 24 dp spinner horizontally under the last row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            color = CredixTheme.marca,
            strokeWidth = 2.dp,
            modifier = Modifier.size(24.dp),
        )
    }
}
