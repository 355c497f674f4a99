/*
 * Renders the level name input as a controlled field over state.name. Edits go through a
 * LevelNameChangeHandler built around the view model, not a direct method reference.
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

internal class LevelNameField(
    private val state: LevelAdminUiState,
    private val viewModel: LevelAdminViewModel,
) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = state.name,
            onValueChange = remember(viewModel) { LevelNameChangeHandler(viewModel) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.level_admin_name_label)) },
            singleLine = true,
        )
    }
}
