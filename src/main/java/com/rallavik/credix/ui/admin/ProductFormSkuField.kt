/*
 * Shows the SKU in a single-line outlined text field whose value is state.sku, with every edit
 * routed to onSkuChange.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.rallavik.credix.viewmodel.admin.ProductAdminUiState
import com.rallavik.credix.viewmodel.admin.ProductAdminViewModel

/**
 * SKU field of the product form.
 */
@Composable
internal fun ProductFormSkuField(
    state: ProductAdminUiState,
    viewModel: ProductAdminViewModel,
) {
    // Remembering the reference per view model keeps onValueChange stable across recompositions.
    val onChange = remember(viewModel) { viewModel::onSkuChange }
    // Keystrokes become visible only once onSkuChange has updated state.sku, since the field has
    // no local text state.
    OutlinedTextField(
        value = state.sku,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("SKU") },
        singleLine = true,
    )
}
