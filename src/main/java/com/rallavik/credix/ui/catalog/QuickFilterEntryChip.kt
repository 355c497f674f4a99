package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Chip that opens the filter sheet and shows how many filters are active. */
@Composable
internal fun LazyItemScope.QuickFilterEntryChip(
    activeFilterCount: Int,
    onOpenFilterSheet: () -> Unit,
) {
    FilterEntryChip(
        activeFilterCount = activeFilterCount,
        onClick = onOpenFilterSheet,
    )
}
