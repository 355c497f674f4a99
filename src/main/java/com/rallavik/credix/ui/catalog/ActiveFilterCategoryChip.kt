/*
 * Shows the active category filter as a removable chip in a lazy list, forwarding its label and
 * removal callback unchanged.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ActiveFilterCategoryChip(
    categoryLabel: String,
    onRemoveCategory: () -> Unit,
) {
    RemovableFilterChip(
        label = categoryLabel,
        onRemove = onRemoveCategory,
    )
}
