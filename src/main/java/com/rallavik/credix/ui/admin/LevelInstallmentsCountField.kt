/*
 * Shows the number-of-installments input as a controlled field. Its text is read from
 * state.installmentsCountText, and edits are passed to onInstallmentsCountChange. Because state is
 * fixed per instance, new text shows only when a fresh instance gets an updated state.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

import com.rallavik.credix.R
import com.rallavik.credix.viewmodel.admin.LevelAdminUiState
import com.rallavik.credix.viewmodel.admin.LevelAdminViewModel

internal class LevelInstallmentsCountField(
    private val state: LevelAdminUiState,
    private val viewModel: LevelAdminViewModel,
) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = state.installmentsCountText,
            onValueChange = remember(viewModel) { viewModel::onInstallmentsCountChange },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.level_admin_installments_count_label)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
    }
}
