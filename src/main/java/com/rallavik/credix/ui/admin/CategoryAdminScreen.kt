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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.data.network.dto.CategoryOutDto
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/**
 * Pantalla "Categorías" del panel de administración: el árbol de categorías con sus
 * subcategorías, el form de crear/renombrar en una hoja inferior y la confirmación
 * de borrado.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryAdminScreen(
    viewModel: CategoryAdminViewModel,
    onBack: () -> Unit,
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    LaunchedEffect(Unit) { viewModel.loadIfNeeded() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = "Categorías",
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        )
        Button(
            onClick = viewModel::startCreateTopLevel,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 4.dp),
        ) { Text("Nueva categoría") }
        state.errorMessage?.let { ErrorConReintento(it, onRetry = viewModel::refresh) }
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            if (state.isLoading && state.categories.isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                val categories = state.categories
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    items(
                        categories.size,
                        key = CategoryAdminItemKey({ _, node -> node.id }, categories),
                        contentType = CategoryAdminItemType(categories),
                    ) { i -> CategoryAdminItemContent(categories, i, viewModel) }
                }
            }
        }
    }

    if (state.isFormOpen) {
        ModalBottomSheet(onDismissRequest = viewModel::closeForm) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(state.formTitle, style = MaterialTheme.typography.headlineSmall, color = CredixTheme.tinta)
                OutlinedTextField(
                    value = state.name,
                    onValueChange = CategoryNameChangeHandler(viewModel),
                    label = { Text("Nombre") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                state.formErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Button(
                    onClick = SaveCategoryAction(viewModel),
                    enabled = !state.isSaving,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                ) {
                    if (state.isSaving) CircularProgressIndicator(Modifier.size(20.dp)) else Text("Guardar")
                }
            }
        }
    }

    state.pendingDelete?.let { pending ->
        val que = if (pending.isSubcategory) "la subcategoría" else "la categoría"
        AlertDialog(
            onDismissRequest = viewModel::cancelDelete,
            title = { Text("¿Eliminar $que «${pending.name}»?") },
            text = {
                Text(
                    if (pending.isSubcategory) {
                        "Sus productos quedan sin subcategoría."
                    } else {
                        "Se eliminan también sus subcategorías; sus productos quedan sin categoría."
                    },
                )
            },
            confirmButton = {
                TextButton(onClick = viewModel::confirmDelete, enabled = !state.isDeleting) { Text("Eliminar") }
            },
            dismissButton = { TextButton(onClick = viewModel::cancelDelete) { Text("Cancelar") } },
        )
    }
}

/** Tarjeta de una categoría con sus subcategorías debajo, cada una con sus acciones. */
@Composable
internal fun CategoryCard(
    node: CategoryNodeDto,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onAddSubcategory: () -> Unit,
    onEditSub: (CategoryOutDto) -> Unit,
    onDeleteSub: (CategoryOutDto) -> Unit,
) {
    ListRowCard {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(CredixIcons.Categoria, contentDescription = null, tint = CredixTheme.marca)
            Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                Text(node.name, style = MaterialTheme.typography.bodyLarge, color = CredixTheme.tinta)
                Text(
                    "${node.productCount} productos",
                    style = MaterialTheme.typography.labelLarge,
                    color = CredixTheme.tintaSuave,
                )
            }
            IconButton(onClick = onAddSubcategory) { CategoryAdminAddSubcategoryIcon(node) }
            IconButton(onClick = onEdit) { CategoryAdminEditIcon(node) }
            IconButton(onClick = onDelete) { CategoryAdminDeleteIcon(node) }
        }
        node.subcategories.forEach { sub ->
            Row(
                modifier = Modifier.padding(start = 48.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    sub.name,
                    style = MaterialTheme.typography.bodyMedium,
                    color = CredixTheme.tinta,
                    modifier = Modifier.weight(1f),
                )
                IconButton(onClick = { onEditSub(sub) }) {
                    Icon(CredixIcons.Editar, "Editar «${sub.name}»", tint = CredixTheme.marca)
                }
                IconButton(onClick = { onDeleteSub(sub) }) {
                    Icon(CredixIcons.Basura, "Eliminar «${sub.name}»", tint = CredixTheme.vencido)
                }
            }
        }
    }
}
