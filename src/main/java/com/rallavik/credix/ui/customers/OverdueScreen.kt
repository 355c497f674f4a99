/*
 * Renders the overdue-customers screen from the view model's single UI state: a header, two
 * minimum filters, a paged list of selectable customer cards, a floating notify bar and a result
 * dialog. Every user action goes back to the view model as a call (filter text, row toggle,
 * refresh, load more, notify, dismiss), and the screen only redraws from the state that comes
 * back. The body is chosen in a fixed order: skeletons during the first load, an error with retry,
 * an empty message, or the list. Paging follows the scroll position, the bar's total is summed
 * from the loaded rows, and the dialog shows whenever the state holds a notify result.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.rallavik.credix.data.network.dto.OverdueCustomerDto
import com.rallavik.credix.ui.common.BarraFlotanteDeAccion
import com.rallavik.credix.ui.common.CredixShimmer
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers
import com.rallavik.credix.viewmodel.customers.OverdueNotifySummary
import com.rallavik.credix.viewmodel.customers.OverdueUiState
import com.rallavik.credix.viewmodel.customers.OverdueViewModel
import com.rallavik.credix.viewmodel.customers.summarizeOverdueNotify

/**
 * Height kept free at the bottom for the floating notify bar. The list adds it to its bottom
 * padding and the send error is lifted by it, so if the bar were taller than this, the last row
 * and the error text would sit under it.
 */
private val NOTIFY_BAR_RESERVED_HEIGHT = 92.dp

/**
 * Pantalla "Clientes morosos": quiénes deben cuotas vencidas y cuánto.
 *
 * Cada fila se puede seleccionar y la barra flotante "Avisar" muestra cuántos clientes y qué
 * importe total hay seleccionados.
 */
@Composable
fun OverdueScreen(
    viewModel: OverdueViewModel,
    onBack: () -> Unit,
) {
    // Collection stops while the lifecycle is below STARTED and resumes after, so the screen does
    // not redraw from state updates while it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Shared by the paging effect below and the populated LazyColumn. The skeleton list does not
    // use it, so while skeletons show, the paging check sees no visible rows.
    val listState = rememberLazyListState()

    // Keyed on Unit, so the first-page request runs once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { viewModel.loadFirstPageIfNeeded() }
    // Keyed on the item count so the check re-runs whenever a page arrives; once the last visible
    // row is within 3 of the end, the next page is requested. With 20 items loaded, reaching index
    // 17 triggers it. Scrolling re-checks it through the snapshot flow.
    LaunchedEffect(listState, state.items.size) {
        // With fewer than three items the threshold is negative. For example, with 2 items it is
        // -1, so any visible row, even index 0, requests more right away.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }.collect { last ->
            if (last != null && last >= state.items.size - 3) viewModel.loadMore()
        }
    }

    // The Box layers the floating bar and the send error over the column, so they can be aligned
    // to the bottom without moving the list.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .statusBarsPadding(),
        ) {
            ScreenHeader(
                title = "Clientes morosos",
                onBack = onBack,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )

            // The filter fields stay above the body in every state, so the filters can still be
            // changed while the list is loading, failing or empty.
            FiltrosMorosos(
                state = state,
                model = viewModel,
                modifier = Modifier.padding(horizontal = 20.dp),
            )

            // isNotBlank means text made only of spaces counts as no filter. In that case the
            // empty state shows the good-news message and no "Quitar filtros" action.
            val hayFiltros = state.minDaysOverdueText.isNotBlank() ||
                state.minAmountUsdText.isNotBlank()
            when {
                // Skeletons and the full-screen error only replace the body while nothing is
                // loaded yet. Once rows exist, a later load or error leaves the list on screen.
                state.isLoading && state.items.isEmpty() -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) { items(4) { SkeletonRow() } }

                // orEmpty only guards the type, because this branch runs only when errorMessage is
                // non-null. Retry calls refresh rather than loadMore.
                state.errorMessage != null && state.items.isEmpty() -> EmptyState(
                    icon = CredixIcons.advertencia,
                    title = state.errorMessage.orEmpty(),
                    actionLabel = "Reintentar",
                    onAction = viewModel::refresh,
                )

                state.items.isEmpty() -> EmptyState(
                    // Sin filtros: la lista trae a todos los que deben algo, así que estar
                    // vacía es una buena noticia. Con filtros, ellos son la razón y se ofrece
                    // quitarlos para ver a todos.
                    icon = if (hayFiltros) CredixIcons.advertencia else CredixIcons.alDia,
                    title = if (hayFiltros) {
                        "Ningún cliente coincide con estos filtros."
                    } else {
                        "Ningún cliente tiene cuotas vencidas."
                    },
                    actionLabel = if (hayFiltros) "Quitar filtros" else null,
                    onAction = if (hayFiltros) {
                        {
                            // Clearing runs through the same handlers as typing in the fields, so
                            // the view model treats it exactly like the user deleting both texts.
                            viewModel.onMinDaysOverdueChange("")
                            viewModel.onMinAmountChange("")
                        }
                    } else null,
                )

                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        end = 16.dp,
                        top = 16.dp,
                        // Espacio para la barra flotante cuando hay selección.
                        bottom = if (state.selectedCount > 0) NOTIFY_BAR_RESERVED_HEIGHT + 16.dp else 16.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Rows are keyed by id, so ids must be unique within items; Compose rejects
                    // duplicate keys. Stable keys also keep each row's place while pages are
                    // appended.
                    itemsIndexed(
                        items = state.items,
                        key = { _, item -> item.id },
                    ) { _, item ->
                        OverdueCustomerRow(
                            customer = item,
                            selected = item.id in state.selectedIds,
                            onClick = { viewModel.toggleSelection(item.id) },
                        )
                    }
                    // The extra loading row's index equals items.size, which is still past the
                    // paging threshold while it is visible.
                    if (state.isLoadingMore) item { SkeletonRow() }
                }
            }
        }

        // Barra flotante con el resumen de la selección y la acción "Avisar".
        val montoSeleccionado = remember(state.items, state.selectedIds) {
            // Only selected ids present in the loaded items are summed. A selected id that is
            // missing from items adds nothing. For example, rows of 1500 and 2500 cents both
            // selected give 4000.
            state.items
                .filter { it.id in state.selectedIds }
                .sumOf { it.overdueAmountUsdCents }
        }
        // The bar's visibility depends on selectedCount, not on the ids found in items, so it can
        // show with a total of 0.
        val tieneSeleccion = state.selectedCount > 0
        // A count of 0 would read "Avisar a 0 clientes", but the bar is hidden in that case.
        val etiqueta = if (state.selectedCount == 1) {
            "Avisar a 1 cliente"
        } else {
            "Avisar a ${state.selectedCount} clientes"
        }

        // While isNotifying is true, the bar gets habilitado false and cargando true together, so
        // the action is passed as disabled for as long as the send is running.
        BarraFlotanteDeAccion(
            visible = tieneSeleccion,
            etiqueta = etiqueta,
            montoCents = montoSeleccionado,
            onAccion = viewModel::avisarSeleccionados,
            habilitado = !state.isNotifying,
            cargando = state.isNotifying,
        )

        // Error del envío, justo encima de la barra flotante.
        state.notifyError?.let { mensaje ->
            if (tieneSeleccion) {
                // BottomCenter plus bottom padding of the reserved height places the error just
                // above the bar's area. It is only drawn while something is selected, so clearing
                // the selection also hides any pending notifyError.
                Text(
                    text = mensaje,
                    color = CredixTheme.vencido,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = NOTIFY_BAR_RESERVED_HEIGHT)
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 4.dp),
                )
            }
        }
    }

    // Diálogo con el desenlace del envío masivo, siempre que hubo respuesta del backend.
    state.notifyResult?.let { resultado ->
        val resumen = summarizeOverdueNotify(resultado)
        // Dialog opens its own window, so its place in the tree does not matter. It stays on
        // screen for as long as the state holds a non-null notifyResult.
        NotifyResultDialog(
            summary = resumen,
            smtpConfigured = resultado.smtpConfigured,
            onDismiss = viewModel::dismissNotifyResult,
        )
    }
}

/**
 * Filtros de mínimos (días de mora e importe). Muestra un aviso cuando el texto escrito no es
 * un número válido.
 */
@Composable
private fun FiltrosMorosos(
    state: OverdueUiState,
    model: OverdueViewModel,
    modifier: Modifier = Modifier,
) {
    // The outer modifier comes first, so the caller's horizontal padding and this bottom padding
    // of 8 dp add up.
    Column(
        modifier = modifier.padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "Mostrar solo los que superen estos mínimos. " +
                "Déjalos vacíos para ver a todos.",
            style = MaterialTheme.typography.bodySmall,
            color = CredixTheme.tintaSuave,
            modifier = Modifier.padding(bottom = 4.dp),
        )
        // Both fields take weight 1f, so they split the row width equally whatever their labels
        // are.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The raw text goes to the view model unparsed. The keyboard type is only a hint to
            // the input method and does not block other characters.
            OutlinedTextField(
                value = state.minDaysOverdueText,
                onValueChange = model::onMinDaysOverdueChange,
                label = { Text("Con más de (días)") },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            OutlinedTextField(
                value = state.minAmountUsdText,
                onValueChange = model::onMinAmountChange,
                label = { Text("O adeuda más de (USD)") },
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
        }
        // Validation happens in the view model. This warning only appears when the view model sets
        // hasInvalidFilterText; the screen does not parse the fields itself.
        if (state.hasInvalidFilterText) {
            Text(
                text = "Escribe solo números — usa coma o punto para los centavos.",
                style = MaterialTheme.typography.bodySmall,
                color = CredixTheme.vencido,
            )
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Fila
// ---------------------------------------------------------------------------------------------

@Composable
internal fun OverdueCustomerRow(
    customer: OverdueCustomerDto,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The whole card is the tap target, and each tap toggles the selection through the caller's
    // onClick. The card looks the same when selected; only the circle changes.
    Card(
        shape = RoundedCornerShape(20.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Weight 1f lets the text column take the space left after the pill and the circle, so
            // long names and ids get cut with an ellipsis instead of pushing those out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = customer.fullName,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = "${customer.nationalId} · ${customer.phone}",
                    style = MaterialTheme.typography.labelLarge,
                    color = CredixTheme.tintaSuave,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(top = 6.dp),
                ) {
                    // Importe atrasado en el rojo de vencido.
                    Text(
                        text = formatUsdCents(customer.overdueAmountUsdCents),
                        style = MaterialTheme.typography.titleMedium.withTabularNumbers(),
                        color = CredixTheme.vencido,
                        maxLines = 1,
                    )
                    // Only exactly 1 takes the singular, so 0 reads "0 cuotas".
                    Text(
                        text = if (customer.overdueInstallments == 1) "1 cuota"
                        else "${customer.overdueInstallments} cuotas",
                        style = MaterialTheme.typography.bodySmall,
                        color = CredixTheme.tintaSuave,
                        maxLines = 1,
                    )
                }
            }

            // The pill always uses the overdue colours and icon, whatever the number of days.
            StatusPill(
                label = diasVencidoLabel(customer.daysOverdue),
                containerColor = CredixTheme.statusColors.overdue,
                contentColor = CredixTheme.statusColors.onOverdue,
                icon = CredixIcons.vencido,
            )

            SeleccionCircle(selected = selected)
        }
    }
}

/** Fila de carga, del alto de una [OverdueCustomerRow]. */
@Composable
private fun SkeletonRow() {
    // The fixed 96 dp height does not follow the real row's content, so a row with larger text
    // would be taller than its skeleton.
    CredixShimmer(modifier = Modifier.fillMaxWidth().height(96.dp))
}

/** Días de mora en singular/plural correcto. */
private fun diasVencidoLabel(days: Int): String =
    if (days == 1) "1 día" else "$days días"

/** Círculo de selección: marca rellena con check cuando el cliente está elegido. */
@Composable
private fun SeleccionCircle(selected: Boolean, modifier: Modifier = Modifier) {
    // When selected, the border width is 0 dp, so the filled brand circle has no outline. When
    // unselected, a 2 dp border rings the surface colour.
    Box(
        modifier = modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(if (selected) CredixTheme.marca else CredixTheme.superficie)
            .border(width = if (selected) 0.dp else 2.dp, color = CredixTheme.borde, shape = CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (selected) {
            Icon(
                imageVector = CredixIcons.check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = CredixTheme.sobreTarjeta,
            )
        }
    }
}

// ---------------------------------------------------------------------------------------------
// Desenlace del envío masivo
// ---------------------------------------------------------------------------------------------

/** Diálogo con el desenlace del envío masivo. */
@Composable
private fun NotifyResultDialog(
    summary: OverdueNotifySummary,
    smtpConfigured: Boolean,
    onDismiss: () -> Unit,
) {
    // Tapping outside or going back calls onDismiss, the same as the "Entendido" button.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(20.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            colors = CardDefaults.cardColors(
                containerColor = CredixTheme.superficie,
                contentColor = CredixTheme.tinta,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Read once here so every warning line in this card uses the same colour value.
            val vencido = CredixTheme.vencido
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    text = "Avisos de saldo de la mora",
                    style = MaterialTheme.typography.titleLarge,
                    color = CredixTheme.tinta,
                )

                // Comunicados: avisos dentro de la app, de los clientes seleccionados.
                val comunicados = summary.inAppSentCount
                // The branches are tried in order. With 5 selected, 5 sent gives the "enviados"
                // line, 3 sent gives "Llegaron 3 de 5", and 0 sent gives the failure line even
                // when 0 were selected.
                Text(
                    text = when {
                        // Total success and partial success use the same two counters, comunicados
                        // out of the selected; only the wording changes.
                        comunicados > 0 && comunicados == summary.totalSelected ->
                            "Comunicados enviados: $comunicados de ${summary.totalSelected}."
                        // Also reached if comunicados is greater than totalSelected, because the
                        // first branch needs the two counts to be exactly equal.
                        comunicados > 0 ->
                            "Llegaron $comunicados de ${summary.totalSelected} a los clientes " +
                                "seleccionados."
                        else ->
                            "No se pudo comunicar el saldo."
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = CredixTheme.tintaSuave,
                )
                // This count and the missing-SMTP warning below depend on the same flag, so
                // exactly one of them shows.
                if (smtpConfigured) {
                    Text(
                        text = "Correos enviados: ${summary.emailSentCount}.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = CredixTheme.tintaSuave,
                    )
                }

                // Correos que no salieron, con su motivo y cuántos.
                val errores = listOf(
                    "sin correo registrado" to summary.emailSkippedNoEmailOnFile,
                    "ya avisados hoy" to summary.emailSkippedAlreadyNotifiedToday,
                    "falló el envío" to summary.emailSkippedSendFailed,
                ).filter { it.second > 0 }
                // Zero counts are dropped before this check. For example, counts of 2, 0 and 1
                // give the header plus two lines, and all zeros hide the whole block.
                if (errores.isNotEmpty()) {
                    Text(
                        text = "Correos que no salieron por:",
                        style = MaterialTheme.typography.labelLarge,
                        color = vencido,
                    )
                    // Reasons are listed in the fixed order of the list above, not sorted by
                    // count.
                    errores.forEach { (motivo, cantidad) ->
                        Text(
                            text = "· $motivo: $cantidad",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                // Clientes que el servidor evaluó pero que no se comunicaron.
                val sinComunicar = summary.notFoundCount + summary.noOverdueCount
                // The two counts are added into one figure. For example, 1 not found and 2 no
                // longer overdue give "3 cliente(s)", with no breakdown between them.
                if (sinComunicar > 0) {
                    Text(
                        text = "$sinComunicar cliente(s) no se comunicaron: ya no tienen cuotas " +
                            "vencidas o no se encontraron. Vuelve a cargar la lista antes de reenviar.",
                        style = MaterialTheme.typography.bodySmall,
                        color = vencido,
                    )
                }

                // Sin SMTP configurado el aviso no pudo enviarse.
                if (!smtpConfigured) {
                    // Shown together with the in-app lines above, so a run can report in-app
                    // notices sent and still warn that email is not configured.
                    Text(
                        text = "El correo de notificaciones no está configurado en el servidor, " +
                            "de modo que el aviso no pudo enviarse. Revisa la configuración SMTP.",
                        style = MaterialTheme.typography.bodySmall,
                        color = vencido,
                    )
                }

                // The spacer adds to the column's 10 dp spacing, so the button sits 18 dp below
                // the last text.
                Spacer(modifier = Modifier.height(8.dp))
                // Align End only moves the button inside the column, so it sits on the right
                // without stretching.
                Button(
                    onClick = onDismiss,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = CredixTheme.marca,
                        contentColor = CredixTheme.sobreTarjeta,
                    ),
                    modifier = Modifier.align(Alignment.End),
                ) { Text("Entendido") }
            }
        }
    }
}
