/*
 * Shows the merchant's queue of payment receipts waiting for review and opens one in a dialog
 * where it can be approved or rejected. PaymentApprovalScreen collects the view model's uiState,
 * renders the list through PaymentApprovalContent, and keeps the id of the opened payment in local
 * state. The dialog is drawn only while an item with that id is still in state.items. Three side
 * effects tie the screen to its host: a lifecycle observer refreshes the queue on resume, a flow
 * reports the pending count to the caller, and a scroll watcher asks for the next page near the
 * end of the list.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.PaymentListItemDto
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.formatDateTimeEs
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers
import com.rallavik.credix.viewmodel.payments.PaymentApprovalUiState
import com.rallavik.credix.viewmodel.payments.PaymentApprovalViewModel
import com.rallavik.credix.viewmodel.payments.PaymentMethodOption
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Comprobantes esperando revisión: la lista, el comprobante abierto con Aprobar / Rechazar y el
 * acceso a los clientes morosos.
 */
@Composable
fun PaymentApprovalScreen(
    viewModel: PaymentApprovalViewModel,
    onPendingCountChanged: (Int) -> Unit,
    onOpenOverdue: () -> Unit,
    onBack: () -> Unit,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the UI
    // only follows the state while it is visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Hoisted here rather than created inside PaymentApprovalContent, so the pagination effect
    // below reads the same scroll position the list uses.
    val listState = rememberLazyListState()
    // Pago abierto en el diálogo; se cierra solo cuando el pago sale de la lista.
    var expandedPaymentId by remember { mutableStateOf<Long?>(null) }

    // Refrescar la cola cada vez que la pantalla vuelve a foreground.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner and the view model, so if either changes the effect is disposed and
    // rerun, and it registers a fresh observer for the current pair.
    DisposableEffect(lifecycleOwner, viewModel) {
        // An observer added to an already resumed lifecycle also receives ON_RESUME, so the queue
        // is refreshed when the screen first opens as well as on each return.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshOnResume()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Compose runs the returned disposable when the effect leaves composition or its keys
        // change.
        ObserverDisposable(lifecycleOwner, observer)
    }

    // La insignia de la barra inferior sigue la cantidad de comprobantes que quedan por revisar.
    LaunchedEffect(viewModel) {
        // Reads the flow directly instead of the collected state, so no emission is missed.
        // Loading emissions are skipped, and distinctUntilChanged calls back only on a real change
        // in size. For example, sizes 5, 5, 4 report 5 and then 4.
        viewModel.uiState
            .filter { !it.isLoading }
            .map { it.items.size }
            .distinctUntilChanged()
            .collect { onPendingCountChanged(it) }
    }

    // Paginación: pedir más cuando la última fila visible está a tres del final.
    LaunchedEffect(listState, state.items.size) {
        // The effect restarts whenever the item count changes, so the threshold always uses the
        // current size. With 20 items, loadMore fires once the last visible index reaches 17. With
        // fewer than three items, any visible row triggers it.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { lastVisible ->
                if (lastVisible != null && lastVisible >= state.items.size - 3) viewModel.loadMore()
            }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = "Recibos por revisar",
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        ) {
            // Acceso a los clientes con cuotas vencidas.
            TextButton(onClick = onOpenOverdue) { Text("Morosos") }
        }
        Box(modifier = Modifier.weight(1f)) {
            // The full-area spinner covers only a load with nothing to show. Once items exist, a
            // reload keeps the list on screen.
            if (state.isLoading && state.items.isEmpty()) {
                CircularProgressIndicator(
                    color = CredixTheme.marca,
                    modifier = Modifier.align(Alignment.Center),
                )
            } else {
                // Tapping a row only records its id. The dialog below looks the payment up again
                // in state.items on every recomposition.
                PaymentApprovalContent(
                    state = state,
                    onExpandPayment = { expandedPaymentId = it },
                    onRefresh = viewModel::refresh,
                    listState = listState,
                )
            }
        }
    }

    // Once no item has the stored id, the lookup returns null and the dialog disappears without
    // onDismiss running. Dismissing clears the id and also calls cancelReject, so the reject step
    // is ended together with the dialog.
    state.items.firstOrNull { it.id == expandedPaymentId }?.let { payment ->
        ReceiptReviewDialog(
            payment = payment,
            state = state,
            viewModel = viewModel,
            onDismiss = {
                expandedPaymentId = null
                viewModel.cancelReject()
            },
        )
    }
}

/** Una fila de la cola: cliente, pedido, fecha de envío y monto. */
@Composable
internal fun PaymentRow(
    payment: PaymentListItemDto,
    onClick: () -> Unit,
) {
    ListRowCard(onClick = onClick) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    payment.customerName,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The subtitle joins the order, an optional installment and the send date. For
                // example, order 42 with installment 3 gives "Pedido #42 · cuota 3 · " followed by
                // the formatted date. A null installment drops the middle part.
                Text(
                    "Pedido #${payment.orderId}" +
                        (payment.installmentNumber?.let { " · cuota $it" } ?: "") +
                        " · " + formatDateTimeEs(payment.createdAt),
                    style = MaterialTheme.typography.bodySmall,
                    color = CredixTheme.tintaSuave,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    formatUsdCents(payment.amountUsdCents),
                    style = MaterialTheme.typography.titleMedium.withTabularNumbers(),
                    color = CredixTheme.marca,
                )
                // The raw API method string becomes a label through etiquetaDeMetodo, below. For
                // example, a value with no matching option, such as "xyz", is shown as "xyz".
                Text(
                    payment.method.etiquetaDeMetodo(),
                    style = MaterialTheme.typography.bodySmall,
                    color = CredixTheme.tintaSuave,
                )
            }
        }
    }
}

/** Diálogo con el comprobante abierto y sus acciones. */
@Composable
internal fun ReceiptReviewDialog(
    payment: PaymentListItemDto,
    state: PaymentApprovalUiState,
    viewModel: PaymentApprovalViewModel,
    onDismiss: () -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onDismiss, and the screen closes the
    // dialog by clearing its stored id.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(
                containerColor = CredixTheme.superficie,
                contentColor = CredixTheme.tinta,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Scrollable, so content taller than the window stays reachable inside the card.
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The processing and rejecting flags compare the state's single payment ids with
                // this payment's id, so work in progress for another payment does not show in this
                // dialog.
                ReceiptReviewCardContent(
                    payment = payment,
                    state = state,
                    isProcessing = state.processingPaymentId == payment.id,
                    isRejecting = state.rejectingPaymentId == payment.id,
                    onApprove = { viewModel.approve(payment.id) },
                    onStartReject = { viewModel.startReject(payment.id) },
                    onRejectReasonChange = viewModel::onRejectReasonChange,
                    onConfirmReject = viewModel::confirmReject,
                    onCancelReject = viewModel::cancelReject,
                )
            }
        }
    }
}

/** Etiqueta legible del método de pago de la API; un método desconocido se muestra tal cual. */
internal fun String.etiquetaDeMetodo(): String =
    PaymentMethodOption.entries.firstOrNull { it.apiValue == this }?.label ?: this
