package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Wraps a removable chip for the active category filter; tapping remove calls onRemoveCategory.
 */
private class ActiveFilterCategoryChip(
    private val categoryLabel: String,
    private val onRemoveCategory: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        RemovableFilterChip(
            label = categoryLabel,
            onRemove = onRemoveCategory,
        )
    }
}
