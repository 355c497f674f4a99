package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Tile that clears the category filter; selected only while no category id is set.
 */
private class AllCategoriesItem(
    private val selectedCategoryId: Long?,
    private val onSelect: (Long?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AllCategoriesImageTile(
            selected = selectedCategoryId == null,
            onClick = { onSelect(null) },
        )
    }
}
