/*
 * Runs the seller's client search screen: it loads clients from CustomerDirectoryRepository and
 * lets each row remove or restore a client's access after a confirmation dialog. ClientListScreen
 * keeps all of its state in remembered Compose state: the query, the loaded list, the loading and
 * error flags, the client being edited, and the access error. A search runs when the screen enters
 * composition and again from the search icon or from Retry. The outcome picks between skeleton
 * rows, an empty or error state, and the list. ClientRow draws one client and hands the toggle
 * back to the screen, which calls setAccess and patches its own list. The top-level helpers repeat
 * these reads, writes and the search over explicit MutableState parameters.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.repository.CustomerDirectoryRepository
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.ShimmerBlock
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

import kotlinx.coroutines.launch

/**
 * "Mis clientes": búsqueda de clientes del vendedor. Los clientes se cargan al abrir
 * la pantalla y al pulsar el botón de búsqueda. Muestra skeleton mientras carga, un
 * estado vacío (o el error con "Reintentar") cuando no hay clientes, y la lista cuando
 * hay datos. Cada fila permite quitar o devolver el acceso del cliente, con
 * confirmación previa.
 */
@Composable
fun ClientListScreen(
    customerDirectoryRepository: CustomerDirectoryRepository,
    onAddNew: () -> Unit,
    onOpenCustomer: (Long) -> Unit,
) {
    // Typing only updates this text. Nothing is fetched until the first load, the search icon or
    // Retry reads the current value.
    var query by remember { mutableStateOf("") }
    var customers by remember { mutableStateOf<List<CustomerDto>>(emptyList()) }
    // Starts true, so the first frame shows skeleton rows instead of the "no clients" state before
    // LaunchedEffect has run the first search.
    var isLoading by remember { mutableStateOf(true) }
    // A null value means the last search succeeded. The message only reaches the screen through
    // the empty-list branch.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Cliente cuyo acceso se está editando (null = confirmación cerrada).
    var clienteAEditar by remember { mutableStateOf<CustomerDto?>(null) }
    // True while setAccess is in flight. It disables both dialog buttons and ignores outside
    // dismissal, so only one access request runs at a time.
    var editandoAcceso by remember { mutableStateOf(false) }
    // This is kept apart from errorMessage. A non-null value opens its own dialog after the
    // confirmation has been closed.
    var errorAcceso by remember { mutableStateOf<String?>(null) }

    // On success the whole list is replaced and the error is cleared. On failure the previous list
    // is kept and only the message changes, so an error shows only when that list is empty.
    suspend fun buscar(query: String) {
        isLoading = true
        // A blank or whitespace-only query is sent empty, so "   " searches all clients, the
        // same as an empty field.
        customerDirectoryRepository.searchCustomers(query = query.trim())
            .onSuccess { page ->
                customers = page.items
                // Clearing the error means a successful Retry replaces the error state with the
                // results, or with "No se encontraron clientes." when the page is empty.
                errorMessage = null
            }
            .onFailure { err ->
                errorMessage = when (err) {
                    is ApiError.NetworkFailure -> "No hay conexi\u00f3n con el servidor."
                    is ApiError -> err.message
                    else -> "No se pudo cargar tus clientes."
                }
            }
        // This runs after whichever branch handled the result, so the skeleton condition ends in
        // both outcomes.
        isLoading = false
    }

    // The Unit key runs the search once while the screen stays in composition. It searches with
    // the initial empty query, which means all clients.
    LaunchedEffect(Unit) { buscar(query) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = "Mis clientes",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            actions = {
                TextButton(onClick = onAddNew) { Text("+ Nuevo") }
            },
        )
        // The trailing icon launches buscar on the remembered scope with the query as it is at the
        // moment of the tap.
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            label = { Text("Buscar cliente") },
            singleLine = true,
            trailingIcon = {
                IconButton(onClick = { scope.launch { buscar(query) } }) {
                    Icon(CredixIcons.lupa, contentDescription = "Buscar")
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 4.dp),
        )

        when {
            // The skeleton appears only while nothing is on screen. Searching again with results
            // already shown keeps the old rows visible until the new page arrives.
            isLoading && customers.isEmpty() -> {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) { items(4) { CredixListSkeletonRow(withPill = true) } }
            }
            // This branch is reached when loading has ended with an empty list. An error message
            // replaces the title and adds Retry; a successful empty search gets no action.
            customers.isEmpty() -> {
                // A local copy gives the title, the action label and the callback the same value,
                // and allows the null checks on a delegated property.
                val error = errorMessage
                EmptyState(
                    icon = CredixIcons.clientes,
                    title = error ?: "No se encontraron clientes.",
                    actionLabel = if (error != null) "Reintentar" else null,
                    onAction = if (error != null) {
                        { scope.launch { buscar(query) } }
                    } else {
                        null
                    },
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by id keeps each row's identity when the list is patched after an access
                // change. LazyColumn requires these keys to be unique.
                items(customers, key = { it.id }) { customer ->
                    ClientRow(
                        customer = customer,
                        onToggleAccess = { clienteAEditar = it },
                        onClick = { onOpenCustomer(customer.id) },
                    )
                }
            }
        }
    }

    // Confirmación para quitar o devolver el acceso del cliente.
    clienteAEditar?.let { objetivo ->
        val devolver = objetivo.isActive == false
        // Whenever clienteAEditar is set, this dialog shows. devolver is true only when isActive
        // is exactly false. For example, isActive true or null gives "Quitar acceso" and sends
        // isActive = false.
        AlertDialog(
            onDismissRequest = { if (!editandoAcceso) clienteAEditar = null },
            title = { Text(if (devolver) "Devolver acceso" else "Quitar acceso") },
            text = {
                Text(
                    if (devolver) {
                        "\u00bfDevolverle el acceso a ${objetivo.fullName}? Podr\u00e1 volver a iniciar " +
                            "sesi\u00f3n y comprar; su deuda no cambia."
                    } else {
                        "\u00bfQuitarle el acceso a ${objetivo.fullName}? No podr\u00e1 iniciar sesi\u00f3n " +
                            "ni comprar, pero su deuda sigue igual."
                    },
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // This is set inside the coroutine before the network call. The
                            // buttons become disabled on the next recomposition.
                            editandoAcceso = true
                            // `isActive = devolver`: true restores access and false removes it. This
                            // matches the dialog title, because a null `isActive` counts as having
                            // access.
                            customerDirectoryRepository.setAccess(objetivo.id, isActive = devolver)
                                .onSuccess {
                                    // Only the matching row is patched, without searching again.
                                    // For example, confirming "Quitar" on a client with isActive =
                                    // true stores isActive = false, and that row switches to "Sin
                                    // acceso" and "Devolver acceso".
                                    customers = customers.map {
                                        if (it.id == objetivo.id) it.copy(isActive = devolver) else it
                                    }
                                    // Closing only on success keeps the confirmation open, with
                                    // its buttons disabled, for the whole request.
                                    clienteAEditar = null
                                }
                                .onFailure { err ->
                                    errorAcceso = when (err) {
                                        is ApiError.NetworkFailure ->
                                            "No hay conexión con el servidor."
                                        is ApiError -> err.message
                                        else -> if (devolver) {
                                            "No se pudo devolver el acceso."
                                        } else {
                                            "No se pudo quitar el acceso."
                                        }
                                    }
                                    // The confirmation also closes on failure, so the error dialog
                                    // is the only one left. The list is not changed.
                                    clienteAEditar = null
                                }
                            // This runs after either outcome, so the buttons are enabled again the
                            // next time a confirmation opens.
                            editandoAcceso = false
                        }
                    },
                    enabled = !editandoAcceso,
                ) { Text(if (devolver) "Devolver" else "Quitar") }
            },
            dismissButton = {
                TextButton(
                    onClick = { clienteAEditar = null },
                    enabled = !editandoAcceso,
                ) { Text("Cancelar") }
            },
        )
    }

    // Dismissing or tapping "Entendido" only clears the message. The user must tap the row's
    // button again to retry.
    errorAcceso?.let { mensaje ->
        AlertDialog(
            onDismissRequest = { errorAcceso = null },
            confirmButton = {
                TextButton(onClick = { errorAcceso = null }) { Text("Entendido") }
            },
            title = { Text("No se pudo actualizar la sesión") },
            text = { Text(mensaje) },
        )
    }
}

/**
 * Draws one client card. Tapping the card calls onClick with no argument. The trailing button
 * passes the whole customer to onToggleAccess, and the screen uses it to open the confirmation.
 * The pill and the button both derive from conAcceso, so a null isActive shows as having access.
 */
@Composable
internal fun ClientRow(
    customer: CustomerDto,
    onToggleAccess: (CustomerDto) -> Unit,
    onClick: () -> Unit,
) {
    val status = CredixTheme.statusColors
    // `isActive` null se asume con acceso.
    val conAcceso = customer.isActive != false
    ListRowCard(onClick = onClick) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) gives the name and ID column the width left over after the pill and
            // button. Long values are cut to one line with an ellipsis.
            Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                Text(
                    text = customer.fullName,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = "${customer.nationalId} \u00b7 ${customer.phone}",
                    style = MaterialTheme.typography.labelLarge,
                    color = CredixTheme.tintaSuave,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            when {
                // Sin acceso tiene prioridad sobre el estado de la credencial.
                !conAcceso -> StatusPill(
                    label = "Sin acceso",
                    containerColor = status.overdue,
                    contentColor = status.onOverdue,
                    icon = CredixIcons.candado,
                )
                // With access, credentialValid false shows "Credencial vencida" and true shows "Al
                // día". A null credentialValid falls to the else branch and draws no pill.
                customer.credentialValid == false -> StatusPill(
                    label = "Credencial vencida",
                    containerColor = status.overdue,
                    contentColor = status.onOverdue,
                    icon = CredixIcons.vencido,
                )
                customer.credentialValid == true -> StatusPill(
                    label = "Al día",
                    containerColor = status.current,
                    contentColor = status.onCurrent,
                    icon = CredixIcons.alDia,
                )
                else -> Unit
            }
            // Quitar o devolver el acceso del cliente: ícono de candado para quitar,
            // check para devolver.
            TextButton(onClick = { onToggleAccess(customer) }) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Clients with access get the error-colored lock, which removes access.
                    // Clients without access get the "current" status check, which restores it.
                    Icon(
                        imageVector = if (conAcceso) CredixIcons.candado else CredixIcons.alDia,
                        contentDescription = null,
                        tint = if (conAcceso) {
                            MaterialTheme.colorScheme.error
                        } else {
                            status.current
                        },
                    )
                    // The label uses the same condition and color as the icon, so they always
                    // agree with the confirmation that ClientRow's callback opens.
                    Text(
                        text = if (conAcceso) "Quitar acceso" else "Devolver acceso",
                        style = MaterialTheme.typography.labelMedium,
                        color = if (conAcceso) {
                            MaterialTheme.colorScheme.error
                        } else {
                            status.current
                        },
                    )
                }
            }
        }
    }
}

/** Fila de carga, del alto de un [ClientRow]; con [withPill] deja el lugar de la etiqueta. */
@Composable
private fun CredixListSkeletonRow(withPill: Boolean = false) {
    ListRowCard {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ShimmerBlock(width = 160.dp, height = 16.dp, color = CredixTheme.tinta)
                ShimmerBlock(width = 120.dp, height = 12.dp, color = CredixTheme.tinta)
            }
            // The placeholder for the pill is drawn only when withPill is true, and the screen
            // always passes true.
            if (withPill) ShimmerBlock(width = 72.dp, height = 24.dp, color = CredixTheme.tinta)
        }
    }
}

// ── Estado de la lista, para las piezas de sus lambdas ─────────

internal fun readQuery(query: MutableState<String>): String = query.value

/**
 * These helpers read and write whole values through .value and do not copy or change the list
 * itself.
 */
internal fun readCustomers(customers: MutableState<List<CustomerDto>>): List<CustomerDto> = customers.value

internal fun writeCustomers(customers: MutableState<List<CustomerDto>>, value: List<CustomerDto>) {
    customers.value = value
}

/**
 * Passing null here plays the same role as closing the confirmation in the screen.
 */
internal fun writeAccessTarget(accessTarget: MutableState<CustomerDto?>, value: CustomerDto?) {
    accessTarget.value = value
}

internal fun writeTogglingAccess(isTogglingAccess: MutableState<Boolean>, value: Boolean) {
    isTogglingAccess.value = value
}

/**
 * Unlike the screen's nullable errorAcceso, this state holds a non-null String, so there is no
 * null to mean "no error".
 */
internal fun writeAccessError(accessErrorMessage: MutableState<String>, value: String) {
    accessErrorMessage.value = value
}

/** La misma búsqueda de la pantalla; un error vacío significa que no hubo error. */
internal suspend fun searchClients(
    repository: CustomerDirectoryRepository,
    isLoading: MutableState<Boolean>,
    customers: MutableState<List<CustomerDto>>,
    errorMessage: MutableState<String>,
    query: String,
) {
    // This follows the same order as buscar. The loading flag is set, the trimmed query is
    // searched, the list or the message is written, and the flag is cleared.
    isLoading.value = true
    repository.searchCustomers(query = query.trim())
        .onSuccess { page ->
            writeCustomers(customers, page.items)
            // On success the list is written through writeCustomers. On failure it is left as it
            // was, as in the screen.
            errorMessage.value = ""
        }
        .onFailure { err ->
            errorMessage.value = when (err) {
                is ApiError.NetworkFailure -> "No hay conexi\u00f3n con el servidor."
                is ApiError -> err.message
                else -> "No se pudo cargar tus clientes."
            }
        }
    // This runs after either branch, so callers that watch isLoading see it return to false once
    // the result is handled.
    isLoading.value = false
}
