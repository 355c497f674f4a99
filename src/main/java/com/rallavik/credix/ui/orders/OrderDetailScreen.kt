/*
 * Shows one order from OrderDetailViewModel and lets a client pick installments to pay. State is
 * collected from the view model and reloaded on every ON_RESUME. The body is a spinner, a
 * retryable error or the order, depending on whether an order is loaded. The order view is a lazy
 * list with a summary card, an in-review notice, the installment book and the payment history,
 * plus a report button fixed below it. The chosen installment ids live only in this composition
 * and are handed to onReportPayment, and FilaComprobante draws one payment row.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.PaymentListItemDto
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.LibretaDeCuotas
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.common.formatDateTimeEs
import com.rallavik.credix.ui.common.formatShortDate
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.toCuotaCasillero
import com.rallavik.credix.ui.payments.etiquetaDeMetodo
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers
import com.rallavik.credix.viewmodel.orders.OrderDetailViewModel

/**
 * Detalle de un pedido: estado, montos, la libreta de cuotas, los comprobantes en revisión y el
 * historial de pagos. Un cliente elige cuotas en la libreta y las lleva a "Reportar pago".
 */
@Composable
fun OrderDetailScreen(
    viewModel: OrderDetailViewModel,
    allowsReportPayment: Boolean,
    onReportPayment: (orderId: Long, installmentIds: Collection<Long>) -> Unit,
    onBack: () -> Unit,
) {
    // Collection stops while the screen is below STARTED, so changes made meanwhile show on
    // return.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Cuotas elegidas en la libreta; vacío deja que la pantalla de pago proponga la que toca.
    var seleccionadas by remember { mutableStateOf(emptySet<Long>()) }

    // Al volver (por ejemplo, después de enviar un comprobante) se recarga el pedido.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on both values: if either changes, the old block's disposal runs and a new observer is
    // registered.
    DisposableEffect(lifecycleOwner, viewModel) {
        // Every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh()
        }
        // A lifecycle that is already RESUMED replays ON_RESUME to a newly added observer. So
        // refresh also runs on first display, not only on returns.
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block's last value is the DisposableEffectResult that Compose runs when this effect
        // is disposed.
        OrderDetailLifecycleDisposable(lifecycleOwner, observer)
    }

    val order = state.order
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = if (order != null) "Pedido #${order.id}" else "Pedido",
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )
        when {
            // The spinner shows only while no order is in state. Once one is loaded, the else
            // branch keeps it visible even during a refresh.
            order == null && state.isLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = CredixTheme.marca) }

            // Reached when no order is loaded and loading has stopped. It shows the view model's
            // error message, or a not-found text, with a retry that calls refresh.
            order == null -> EmptyState(
                icon = CredixIcons.advertencia,
                title = state.errorMessage ?: "No se encontró el pedido.",
                actionLabel = "Reintentar",
                onAction = viewModel::refresh,
            )

            else -> {
                // Picking is off for viewers who cannot report payments and for settled orders. In
                // that case the book gets no selection handler and the button below is not drawn.
                val puedeElegir = allowsReportPayment && !state.estaSaldado
                // The installments are mapped once per installments value, so recompositions
                // caused by selection taps reuse the same list.
                val cuotas = remember(order.installments) { order.installments.map { it.toCuotaCasillero() } }
                // weight(1f) gives the list the height left over, so the report button below is
                // not pushed off screen.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Stable string keys keep each section's item identity and scroll position
                    // across refreshes.
                    item(key = "resumen") {
                        // Uses the same shape and colours as ListRowCard, but has no click handler
                        // and keeps the Card's default elevation.
                        Card(
                            shape = RoundedCornerShape(20.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = CredixTheme.superficie,
                                contentColor = CredixTheme.tinta,
                            ),
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The name takes the free width, so the status pill sits at
                                    // the end of the row.
                                    Text(
                                        order.customer.fullName,
                                        style = MaterialTheme.typography.bodyLarge,
                                        modifier = Modifier.weight(1f),
                                    )
                                    val (container, onContainer) = orderStatusPillColors(order.status)
                                    StatusPill(orderStatusLabel(order.status), container, onContainer)
                                }
                                // The same figure is worded for the payer ("Te falta") when
                                // reporting is allowed, and as a neutral "Saldo" otherwise.
                                Text(
                                    if (allowsReportPayment) "Te falta" else "Saldo",
                                    style = MaterialTheme.typography.labelMedium,
                                    color = CredixTheme.tintaSuave,
                                )
                                // A negative balance is shown as zero: -500 cents becomes 0 and
                                // reads "$0,00".
                                Text(
                                    formatUsdCents(order.balanceUsdCents.coerceAtLeast(0)),
                                    style = MaterialTheme.typography.titleLarge.withTabularNumbers(),
                                    color = CredixTheme.marca,
                                )
                                Text(
                                    "Total ${formatUsdCents(order.totalUsdCents)} · Pagado ${formatUsdCents(order.paidUsdCents)}",
                                    style = MaterialTheme.typography.bodyMedium.withTabularNumbers(),
                                    color = CredixTheme.tintaSuave,
                                )
                                // Both counts come from the view model's state, not from counting
                                // installments here.
                                Text(
                                    "Cuota ${state.cuotasPagadas} de ${state.cuotasTotales}",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // El inicial solo se menciona mientras se debe.
                                if (order.status == "pending_down_payment") {
                                    // The due date is appended only when present. With a date,
                                    // 5000 cents reads "Inicial pendiente: $50,00 · vence el …";
                                    // without one, the text stops after the amount.
                                    Text(
                                        "Inicial pendiente: ${formatUsdCents(order.downPaymentUsdCents)}" +
                                            (order.downPaymentDueDate?.let { " · vence el ${formatShortDate(it)}" } ?: ""),
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = CredixTheme.statusColors.onDueSoon,
                                    )
                                }
                            }
                        }
                    }
                    // Comprobantes enviados que el comercio todavía no aprobó.
                    if (state.comprobantesEnRevision.isNotEmpty()) {
                        item(key = "en-revision") {
                            // 1 gives "1 comprobante en revisión.", and 3 gives "3 comprobantes en
                            // revisión.".
                            val n = state.comprobantesEnRevision.size
                            Text(
                                if (n == 1) "1 comprobante en revisión." else "$n comprobantes en revisión.",
                                style = MaterialTheme.typography.bodyMedium,
                                color = CredixTheme.statusColors.onDueSoon,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(CredixTheme.statusColors.dueSoon, RoundedCornerShape(12.dp))
                                    .padding(12.dp),
                            )
                        }
                    }
                    item(key = "titulo-cuotas") {
                        Text("Cuotas", style = MaterialTheme.typography.titleLarge, color = CredixTheme.tinta)
                    }
                    item(key = "libreta") {
                        // The toggle removes an id that is already chosen and adds any other. With
                        // {3}, tapping 5 gives {3, 5}, then tapping 3 gives {5}.
                        LibretaDeCuotas(
                            cuotas = cuotas,
                            seleccionadas = seleccionadas,
                            onSeleccionar = if (puedeElegir) {
                                { id -> seleccionadas = if (id in seleccionadas) seleccionadas - id else seleccionadas + id }
                            } else null,
                        )
                    }
                    // With no payments, neither the title nor any row is emitted.
                    if (state.payments.isNotEmpty()) {
                        item(key = "titulo-pagos") {
                            Text("Pagos", style = MaterialTheme.typography.titleLarge, color = CredixTheme.tinta)
                        }
                        // Read once into a local, so the key lambda and the rows index the same
                        // list.
                        val payments = state.payments
                        // Keys are built from payment ids, and LazyColumn throws on duplicate
                        // keys, so ids must be unique within this list.
                        items(
                            count = payments.size,
                            key = { i -> "pago-${payments[i].id}" },
                            contentType = OrderDetailItemContentType({ null }, payments),
                        ) { i ->
                            with(OrderDetailItemContent(payments)) { invoke(i) }
                        }
                    }
                }
                // Drawn outside the LazyColumn, so it does not scroll with the list.
                if (puedeElegir) {
                    // Passes the current set as it is, and an empty set is allowed.
                    Button(
                        onClick = { onReportPayment(order.id, seleccionadas) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                    ) {
                        // Zero gives "Reportar pago", one gives "Reportar pago de 1 cuota", and
                        // four give "Reportar pago de 4 cuotas".
                        Text(
                            when (seleccionadas.size) {
                                0 -> "Reportar pago"
                                1 -> "Reportar pago de 1 cuota"
                                else -> "Reportar pago de ${seleccionadas.size} cuotas"
                            },
                        )
                    }
                }
            }
        }
    }
}

/** Una fila del historial de pagos: fecha, monto, método y estado del comprobante. */
@Composable
internal fun FilaComprobante(payment: PaymentListItemDto) {
    // No onClick is given, so history rows are not tappable.
    ListRowCard {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    formatUsdCents(payment.amountUsdCents),
                    style = MaterialTheme.typography.bodyLarge.withTabularNumbers(),
                )
                // When paidAt is present it is shown as a short date; otherwise the creation time
                // is shown with date and time. The method label follows after a dot.
                Text(
                    (payment.paidAt?.let { formatShortDate(it) } ?: formatDateTimeEs(payment.createdAt)) +
                        " · " + payment.method.etiquetaDeMetodo(),
                    style = MaterialTheme.typography.bodySmall,
                    color = CredixTheme.tintaSuave,
                )
            }
            val status = CredixTheme.statusColors
            // Each known status maps to a label and a colour pair from statusColors. Any other
            // value is shown as its raw text in the theme's surfaceVariant colours.
            val (label, container, onContainer) = when (payment.status) {
                "approved" -> Triple("Aprobado", status.current, status.onCurrent)
                "rejected" -> Triple("Rechazado", status.overdue, status.onOverdue)
                "pending" -> Triple("En revisión", status.dueSoon, status.onDueSoon)
                else -> Triple(payment.status, MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.colorScheme.onSurfaceVariant)
            }
            StatusPill(label, container, onContainer)
        }
    }
}
