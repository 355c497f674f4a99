package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Chip that opens the filter sheet and shows how many filters are active. */
private class QuickFilterEntryChip(
    private val activeFilterCount: Int,
    private val onOpenFilterSheet: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FilterEntryChip(
            activeFilterCount = activeFilterCount,
            onClick = onOpenFilterSheet,
        )
    }
}
