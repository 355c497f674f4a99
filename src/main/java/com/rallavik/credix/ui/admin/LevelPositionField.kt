/*
 * Shows the level position as a single-line numeric text field. The field is bound to the UI
 * state's position text and sends each edit to the view model.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

import com.rallavik.credix.viewmodel.admin.LevelAdminUiState
import com.rallavik.credix.viewmodel.admin.LevelAdminViewModel

@Composable
internal fun LevelPositionField(
    state: LevelAdminUiState,
    viewModel: LevelAdminViewModel,
) {
    // The change handler is remembered per view model, so recomposition reuses the same reference.
    // The number keyboard is only a hint and does not filter what is typed.
    OutlinedTextField(
        value = state.positionText,
        onValueChange = remember(viewModel) { viewModel::onPositionChange },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Posición") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        supportingText = {
            Text("Asignada automáticamente. No se puede editar a mano.")
        },
    )
}
