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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.LevelOutDto
import com.rallavik.credix.ui.common.Asistente
import com.rallavik.credix.ui.common.AsistenteCampoEscalonado
import com.rallavik.credix.ui.common.AsistenteErrorMensaje
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.admin.LevelAdminUiState
import com.rallavik.credix.viewmodel.admin.LevelAdminViewModel
import com.rallavik.credix.viewmodel.admin.PendingDeleteLevel

/**
 * Pantalla "Niveles" del panel de administración: lista de niveles de crédito con
 * editar / activar-desactivar / eliminar en cada fila, y el form de crear/editar
 * como asistente de dos pasos que tapa la lista (como en las cuentas de cobro).
 */
@Composable
fun LevelAdminScreen(
    viewModel: LevelAdminViewModel,
    onBack: () -> Unit,
) {
    // The State itself is passed down to the rows, so each reads the current togglingLevelId.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value

    LaunchedEffect(Unit) { viewModel.loadIfNeeded() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        if (state.isFormOpen) {
            ScreenHeader(
                title = state.formTitle,
                onBack = viewModel::closeForm,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
            LevelForm(state = state, model = viewModel, modifier = Modifier.weight(1f))
        } else {
            ScreenHeader(
                title = "Niveles",
                onBack = onBack,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
            Button(
                onClick = viewModel::startCreate,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 4.dp),
            ) { Text("Agregar nivel") }
            state.errorMessage?.let { ErrorConReintento(it, onRetry = viewModel::refresh) }
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                if (state.isLoading && state.levels.isEmpty()) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                } else {
                    val levels = state.levels
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        items(
                            levels.size,
                            key = LevelAdminItemKey({ i, level -> level?.id ?: i }, levels),
                            contentType = LevelAdminItemType(levels),
                        ) { i -> LevelAdminItemContent(levels, viewModel, uiState)(this, i) }
                    }
                }
            }
        }
    }

    state.pendingDelete?.let { pending ->
        LevelDeleteDialog(
            pending = pending,
            isDeleting = state.isDeleting,
            onCancel = viewModel::cancelDelete,
            onConfirmDelete = viewModel::confirmDelete,
            onDeactivateInstead = viewModel::confirmDeactivateInstead,
        )
    }
}

/** Una fila de nivel: símbolo, nombre y reglas de crédito, con sus tres acciones. */
@Composable
internal fun LevelAdminRow(
    level: LevelOutDto,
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
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "${level.position}. ${level.symbol} ${level.name}",
                    style = MaterialTheme.typography.bodyLarge,
                    color = CredixTheme.tinta,
                )
                Text(
                    text = "Cupo ${formatUsdCents(level.creditLimitUsdCents)} · ${level.installmentsCount} cuotas",
                    style = MaterialTheme.typography.bodyMedium,
                    color = CredixTheme.tintaSuave,
                )
                Text(
                    text = "Mínimo ${level.minOnTimeInstallments} cuotas a tiempo" +
                        if (level.isActive) "" else " · Inactivo",
                    style = MaterialTheme.typography.labelLarge,
                    color = CredixTheme.tintaSuave,
                )
            }
            IconButton(onClick = onEdit) { LevelAdminEditIcon(level) }
            IconButton(onClick = onToggleActive, enabled = !isToggling) { LevelAdminToggleIcon(level) }
            IconButton(onClick = onDelete) { LevelAdminDeleteIcon(level) }
        }
    }
}

/**
 * Paso 0: posición, nombre y símbolo ([LevelAdminUiState.isStep0Valid]); paso 1: las
 * reglas de crédito ([LevelAdminUiState.isFormValid]); "Guardar" queda en el último.
 */
@Composable
private fun LevelForm(
    state: LevelAdminUiState,
    model: LevelAdminViewModel,
    modifier: Modifier = Modifier,
) {
    var step by rememberSaveable { mutableStateOf(0) }
    Asistente(
        totalPasos = 2,
        paso = step,
        tituloPaso = { paso -> if (paso == 0) "¿Cómo se llama el nivel?" else "¿Qué crédito da?" },
        puedeContinuar = if (step == 0) state.isStep0Valid else state.isFormValid,
        guardando = state.isSaving,
        continuarTexto = if (step == 0) "Continuar" else "Guardar",
        onBack = if (step > 0) { { step -= 1 } } else null,
        onContinuar = { if (step == 0) step += 1 else model.save() },
        modifier = modifier,
    ) { paso ->
        when (paso) {
            0 -> {
                AsistenteCampoEscalonado(0) { LevelPositionField(state, model) }
                AsistenteCampoEscalonado(1) { LevelNameField(state, model)() }
                AsistenteCampoEscalonado(2) { LevelSymbolField(state, model)() }
                AsistenteErrorMensaje(state.formErrorMessage)
            }
            else -> {
                AsistenteCampoEscalonado(0) { LevelCreditLimitUsdField(state, model)() }
                AsistenteCampoEscalonado(1) { LevelInstallmentsCountField(state, model)() }
                AsistenteCampoEscalonado(2) { LevelMinOnTimeInstallmentsField(state, model)() }
                AsistenteErrorMensaje(state.formErrorMessage)
            }
        }
    }
}

/**
 * Sin conteo, confirma el borrado; con conteo (el servidor respondió LEVEL_HAS_CUSTOMERS)
 * el borrado queda bloqueado y se ofrece desactivar el nivel en su lugar.
 */
@Composable
private fun LevelDeleteDialog(
    pending: PendingDeleteLevel,
    isDeleting: Boolean,
    onCancel: () -> Unit,
    onConfirmDelete: () -> Unit,
    onDeactivateInstead: () -> Unit,
) {
    val count = pending.customersCount
    AlertDialog(
        onDismissRequest = onCancel,
        title = {
            Text(if (count == null) "¿Eliminar el nivel «${pending.name}»?" else "No se puede eliminar «${pending.name}»")
        },
        text = {
            Text(
                if (count == null) {
                    "El nivel deja de existir. Esta acción no se puede deshacer."
                } else {
                    "$count clientes tienen este nivel. Puedes desactivarlo en su lugar: " +
                        "deja de asignarse, pero los clientes lo conservan."
                },
            )
        },
        confirmButton = {
            TextButton(
                onClick = if (count == null) onConfirmDelete else onDeactivateInstead,
                enabled = !isDeleting,
            ) { Text(if (count == null) "Eliminar" else "Desactivar") }
        },
        dismissButton = { TextButton(onClick = onCancel) { Text("Cancelar") } },
    )
}
