/*
 * Renders the admin screen for the seller's payment accounts. It shows either a list of every
 * account with per-row actions or a full-screen two-step create/edit form, and lays a delete
 * confirmation sheet over either one. All data comes from the view model's `uiState`. Each user
 * action calls a view model method, and the resulting state change recomposes the screen. The
 * screen never mutates account data itself. Only the wizard's current step lives in local Compose
 * state, and the form branch discards it when it leaves composition, so reopening the form starts
 * again at step 0.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.ui.common.AsistenteCampoEscalonado
import com.rallavik.credix.ui.common.AsistenteErrorMensaje
import com.rallavik.credix.ui.common.Asistente
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.ShimmerBlock
import com.rallavik.credix.ui.common.StaggeredListItem
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.common.BankPickerField
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.admin.PaymentAccountAdminUiState
import com.rallavik.credix.viewmodel.admin.PaymentAccountAdminViewModel
import com.rallavik.credix.viewmodel.admin.PaymentAccountCurrencyOption
import com.rallavik.credix.viewmodel.admin.PendingDeletePaymentAccount
import com.rallavik.credix.viewmodel.payments.PaymentAccountTypeOption

/**
 * Pantalla "Cuentas de cobro" del panel de administración: lista plana de las
 * cuentas de cobro (incluidas las desactivadas) con acciones editar/desactivar/eliminar
 * directas en cada fila. El form de crear/editar se muestra tapándolo todo (no apilado
 * encima de la lista) y usa el asistente guiado por pasos [Asistente]: ver
 * [PaymentAccountForm].
 */
@Composable
fun PaymentAccountAdminScreen(
    viewModel: PaymentAccountAdminViewModel,
    onBack: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED. Every field read from `state` below
    // recomposes the screen when that field changes.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on `Unit`, so this runs once each time the screen enters composition and does not run
    // again on recomposition.
    LaunchedEffect(Unit) { viewModel.loadIfNeeded() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        // While the form is open, neither the list nor the add button is composed. The header's
        // back arrow calls `closeForm` instead of `onBack`, so back returns to the list rather
        // than leaving the screen.
        if (state.isFormOpen) {
            ScreenHeader(
                title = state.formTitle,
                onBack = viewModel::closeForm,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
            // `weight(1f)` gives the form all the height left below the header, so the wizard's
            // own controls fit inside the screen.
            PaymentAccountForm(
                state = state,
                model = viewModel,
                modifier = Modifier.weight(1f),
            )
        } else {
            ScreenHeader(
                title = "Cuentas de cobro",
                onBack = onBack,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
            // `startCreate` is expected to open the form through state. That flips `isFormOpen`,
            // which swaps this whole branch for the form branch.
            Button(
                onClick = viewModel::startCreate,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 4.dp),
            ) { Text("Agregar cuenta") }

            // The box takes the remaining height, so only the list scrolls while the header and
            // add button stay fixed.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when {
                    // Placeholders appear only when loading with nothing to show yet. A refresh
                    // with accounts already loaded falls through to the `else` branch, so the
                    // existing rows stay visible instead of flashing back to shimmer.
                    state.isLoading && state.accounts.isEmpty() -> {
                        LazyColumn(
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Four fixed placeholder rows, whatever the eventual account count.
                            items(4) { ItemListaCargando() }
                        }
                    }

                    // Reached only when not loading and the list is empty. If `errorMessage` is
                    // set, it becomes the title and a retry action calls `refresh`. Otherwise the
                    // onboarding text shows with no action button.
                    state.accounts.isEmpty() -> {
                        val hayError = state.errorMessage != null
                        EmptyState(
                            icon = CredixIcons.Banco,
                            title = state.errorMessage
                                ?: "Todavía no cargaste ninguna cuenta de cobro. Sin esto, tus compradores tienen que preguntarte por WhatsApp a dónde transferir.",
                            actionLabel = if (hayError) "Reintentar" else null,
                            onAction = if (hayError) viewModel::refresh else null,
                        )
                    }

                    else -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Keying items by `account.id` keeps each row's state and animation
                            // attached to the right account when the list changes. `LazyColumn`
                            // requires these keys to be unique.
                            itemsIndexed(
                                state.accounts,
                                key = { _, account -> account.id },
                            ) { indice, account ->
                                StaggeredListItem(indice) {
                                    PaymentAccountRow(
                                        account = account,
                                        isToggling = state.togglingAccountId == account.id,
                                        onEdit = { viewModel.startEdit(account) },
                                        onToggleActive = { viewModel.toggleActive(account) },
                                        onDelete = { viewModel.requestDelete(account) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Placed outside the `Column`, the sheet can appear over either the list or the form whenever
    // `pendingDelete` is non-null. It disappears as soon as the view model clears that value.
    state.pendingDelete?.let { pending ->
        DeleteConfirmSheet(
            pending = pending,
            isDeleting = state.isDeleting,
            onCancel = viewModel::cancelDelete,
            onConfirm = viewModel::confirmDelete,
        )
    }
}

/**
 * Draws one account as a card. The top row holds the type, currency, status, holder and bank
 * details plus the icon actions. A second row appears only for inactive accounts and holds a
 * full-width reactivate button. Every action is a callback, so the row holds no state of its own.
 */
@Composable
private fun PaymentAccountRow(
    account: PaymentAccountDto,
    isToggling: Boolean,
    onEdit: () -> Unit,
    onToggleActive: () -> Unit,
    onDelete: () -> Unit,
) {
    ListRowCard {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = CredixIcons.Banco,
                contentDescription = null,
                tint = CredixTheme.marca,
            )
            Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The API's `accountType` string is mapped to its option to get a readable
                    // label. The text takes the free width and ellipsizes, so the pills beside it
                    // are never pushed off the row.
                    Text(
                        text = PaymentAccountTypeOption.fromApiValue(account.accountType).label,
                        style = MaterialTheme.typography.bodyLarge,
                        color = CredixTheme.tinta,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    StatusPill(
                        label = account.currency,
                        containerColor = CredixTheme.marcaClara,
                        contentColor = CredixTheme.marca,
                    )
                    // The "Inactiva" pill is the only visual difference in the top row between
                    // active and deactivated accounts.
                    if (!account.isActive) {
                        StatusPill(
                            label = "Inactiva",
                            containerColor = CredixTheme.borde,
                            contentColor = CredixTheme.tintaSuave,
                        )
                    }
                }
                Text(
                    text = account.holderName,
                    style = MaterialTheme.typography.bodyMedium,
                    color = CredixTheme.tintaSuave,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Null parts are dropped before joining. For example, bank "Banco X" with number
                // "0102" gives "Banco X · 0102", a bank with a null number gives just "Banco X",
                // and both null gives an empty string, so no third line is drawn.
                listOfNotNull(account.bankName, account.accountNumber)
                    .joinToString(" · ")
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        Text(
                            text = it,
                            style = MaterialTheme.typography.labelLarge,
                            color = CredixTheme.tintaSuave,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
            }

            IconButton(onClick = onEdit) {
                PaymentAccountRowEditIcon(account)
            }
            // The disable icon exists only for active accounts. Inactive accounts use the
            // "Reactivar cuenta" button below instead. Both call the same `onToggleActive`, so the
            // view model decides the direction from the account it receives.
            if (account.isActive) {
                IconButton(onClick = onToggleActive, enabled = !isToggling) {
                    PaymentAccountRowDisableIcon(account)
                }
            }
            // Delete is offered for active and inactive accounts alike. The row only reports the
            // request, and the deletion itself waits for confirmation in the sheet.
            IconButton(onClick = onDelete) {
                PaymentAccountRowDeleteIcon(account)
            }
        }
        // Segunda fila: reactivar una cuenta desactivada con un botón de texto completo.
        if (!account.isActive) {
            // The button shares `isToggling` with the disable icon, so the same in-flight guard
            // covers both directions of the toggle.
            OutlinedButton(
                onClick = onToggleActive,
                enabled = !isToggling,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
            ) { Text("Reactivar cuenta") }
        }
    }
}

/**
 * Form de crear/editar como asistente guiado de dos pasos dentro de [Asistente]:
 * paso 0 ("¿Qué tipo de cuenta es?") y paso 1 ("¿Cuáles son los datos?"). El paso 0
 * se valida con [PaymentAccountAdminUiState.isStep0Valid] y el último con
 * [PaymentAccountAdminUiState.isFormValid]; "Guardar" queda en el paso final.
 */
@Composable
private fun PaymentAccountForm(
    state: PaymentAccountAdminUiState,
    model: PaymentAccountAdminViewModel,
    modifier: Modifier = Modifier,
) {
    // `rememberSaveable`: el paso del wizard sobrevive a un cambio de configuración
    // (rotación/tema) en vez de caerse siempre al paso 0. Los datos del form viven en
    // el ViewModel, no en estado local de Compose.
    var step by rememberSaveable { mutableStateOf(0) }
    // Titles depend only on the step index that `Asistente` passes in. Any step other than 0 gets
    // the data-entry title.
    val titulo = { paso: Int -> if (paso == 0) "¿Qué tipo de cuenta es?" else "¿Cuáles son los datos?" }

    // The gate for continuing switches with the step: step 0 checks `isStep0Valid` and step 1
    // checks `isFormValid`. Back is null on step 0, so the form can only be left through the
    // header there. "Continuar" just increments `step`, while "Guardar" on the last step calls
    // `save` and leaves the step unchanged.
    Asistente(
        totalPasos = 2,
        paso = step,
        tituloPaso = titulo,
        puedeContinuar = if (step == 0) state.isStep0Valid else state.isFormValid,
        guardando = state.isSaving,
        continuarTexto = if (step == 0) "Continuar" else "Guardar",
        onBack = if (step > 0) { { step -= 1 } } else null,
        onContinuar = { if (step == 0) step += 1 else model.save() },
        modifier = modifier,
    ) { paso ->
        when (paso) {
            // The first step asks for type, currency and holder. The index passed to
            // `AsistenteCampoEscalonado` is each field's position within its step, counting from
            // 0.
            0 -> {
                AsistenteCampoEscalonado(0) { PaymentAccountFieldAccountType(state, model) }
                AsistenteCampoEscalonado(1) { PaymentAccountFieldCurrency(state, model) }
                AsistenteCampoEscalonado(2) { PaymentAccountFieldHolderName(state, model) }
                // The same `formErrorMessage` is shown on both steps, so an error set by `save`
                // stays visible even if the user goes back to step 0.
                AsistenteErrorMensaje(state.formErrorMessage)
            }
            else -> {
                AsistenteCampoEscalonado(0) { PaymentAccountFieldAccountNumber(state, model) }
                AsistenteCampoEscalonado(1) { PaymentAccountFieldBankName(state, model) }
                AsistenteCampoEscalonado(2) { PaymentAccountFieldHolderDocument(state, model) }
                AsistenteErrorMensaje(state.formErrorMessage)
            }
        }
    }
}

/**
 * The opt-in is needed because `ModalBottomSheet` is marked as an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DeleteConfirmSheet(
    pending: PendingDeletePaymentAccount,
    isDeleting: Boolean,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Swiping the sheet away or tapping outside it counts as cancel, so `pendingDelete` is cleared
    // the same way as with the "Cancelar" button.
    ModalBottomSheet(onDismissRequest = onCancel) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            Icon(
                imageVector = CredixIcons.Advertencia,
                contentDescription = null,
                tint = CredixTheme.vencido,
                modifier = Modifier.padding(bottom = 4.dp),
            )
            Text(
                text = "¿Eliminar la cuenta de «${pending.holderName}»?",
                style = MaterialTheme.typography.headlineSmall,
                color = CredixTheme.tinta,
                modifier = Modifier.padding(top = 12.dp),
            )
            Text(
                text = "Tus compradores van a dejar de verla al pagar. Si solo " +
                    "quieres ocultarla por ahora, usa Desactivar en vez de Eliminar.",
                style = MaterialTheme.typography.bodyLarge,
                color = CredixTheme.tintaSuave,
                modifier = Modifier.padding(top = 4.dp),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = onCancel,
                    modifier = Modifier.weight(1f),
                ) { Text("Cancelar") }
                // Confirm is disabled while `isDeleting` to block repeated taps sending more
                // delete calls. Cancel stays enabled throughout.
                Button(
                    onClick = onConfirm,
                    enabled = !isDeleting,
                    colors = ButtonDefaults.buttonColors(containerColor = CredixTheme.vencido),
                    modifier = Modifier.weight(1f),
                ) { Text("Eliminar") }
            }
        }
    }
}

/** Fila de carga mientras llega la primera lista de cuentas. */
@Composable
private fun ItemListaCargando() {
    // The shapes copy the real row's layout, a 24dp icon followed by two text lines, so the list
    // does not jump when data arrives.
    ListRowCard {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ShimmerBlock(width = 24.dp, height = 24.dp)
            Column(modifier = Modifier.padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                ShimmerBlock(width = 140.dp, height = 16.dp)
                ShimmerBlock(width = 200.dp, height = 14.dp)
            }
        }
    }
}

/** Tipo de cuenta: una opción por tipo; al crear, cambiar el tipo propone su moneda. */
@Composable
private fun PaymentAccountFieldAccountType(state: PaymentAccountAdminUiState, model: PaymentAccountAdminViewModel) {
    // One radio row per `PaymentAccountTypeOption`, drawn in declaration order. The selected one
    // is whichever equals `state.accountType`.
    Column {
        Text("Tipo de cuenta", style = MaterialTheme.typography.bodyLarge, color = CredixTheme.tinta)
        PaymentAccountTypeOption.entries.forEach { option ->
            OpcionDeCuenta(option.label, state.accountType == option) { model.onAccountTypeChange(option) }
        }
    }
}

@Composable
private fun PaymentAccountFieldCurrency(state: PaymentAccountAdminUiState, model: PaymentAccountAdminViewModel) {
    Column {
        Text("Moneda", style = MaterialTheme.typography.bodyLarge, color = CredixTheme.tinta)
        // Same pattern as the type field, using `PaymentAccountCurrencyOption` and
        // `state.currency`.
        PaymentAccountCurrencyOption.entries.forEach { option ->
            OpcionDeCuenta(option.label, state.currency == option) { model.onCurrencyChange(option) }
        }
    }
}

/**
 * The whole row is the clickable target, with radio semantics for accessibility. The inner
 * `RadioButton` gets `onClick = null` so a tap is handled once by the row and screen readers
 * announce a single radio control.
 */
@Composable
private fun OpcionDeCuenta(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onSelect, role = Role.RadioButton),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label, modifier = Modifier.padding(start = 8.dp), color = CredixTheme.tinta)
    }
}

@Composable
private fun PaymentAccountFieldHolderName(state: PaymentAccountAdminUiState, model: PaymentAccountAdminViewModel) {
    // The field is fully controlled: it shows only `state.holderName`, and every keystroke goes
    // through `onHolderNameChange`. If the view model does not store the text, the field will not
    // change.
    OutlinedTextField(
        value = state.holderName,
        onValueChange = model::onHolderNameChange,
        label = { Text("Titular") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun PaymentAccountFieldHolderDocument(state: PaymentAccountAdminUiState, model: PaymentAccountAdminViewModel) {
    // Controlled the same way as the holder name field. The supporting text only shows the
    // expected format and does not enforce it.
    OutlinedTextField(
        value = state.holderDocument,
        onValueChange = model::onHolderDocumentChange,
        label = { Text("Documento del titular") },
        supportingText = { Text("Cédula o RIF, por ejemplo V12345678") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun PaymentAccountFieldBankName(state: PaymentAccountAdminUiState, model: PaymentAccountAdminViewModel) {
    // Banks come from state along with their loading and error flags, and retry calls `loadBanks`
    // again. The selection is matched by `bankCode`, while `bankName` is what is shown. Choosing a
    // bank reports through `onBankSelected`.
    BankPickerField(
        label = "Banco",
        banks = state.banks,
        isLoading = state.isLoadingBanks,
        errorMessage = state.banksErrorMessage,
        onRetry = model::loadBanks,
        selectedCode = state.bankCode,
        displayName = state.bankName,
        onSelect = model::onBankSelected,
    )
}
