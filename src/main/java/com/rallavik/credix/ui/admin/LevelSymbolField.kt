/*
 * Renders the level symbol input, showing state.symbol and passing each edit to onSymbolChange. A
 * supporting line of help text always sits under it.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.rallavik.credix.R
import com.rallavik.credix.viewmodel.admin.LevelAdminUiState
import com.rallavik.credix.viewmodel.admin.LevelAdminViewModel

internal class LevelSymbolField(
    private val state: LevelAdminUiState,
    private val viewModel: LevelAdminViewModel,
) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = state.symbol,
            onValueChange = remember(viewModel) { viewModel::onSymbolChange },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.level_admin_symbol_label)) },
            supportingText = { Text(stringResource(R.string.level_admin_symbol_supporting)) },
            singleLine = true,
        )
    }
}
