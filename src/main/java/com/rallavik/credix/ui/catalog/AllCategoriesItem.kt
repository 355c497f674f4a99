/*
 * Renders the all-categories tile in a lazy list.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AllCategoriesItem(
    selectedCategoryId: Long?,
    onSelect: (Long?) -> Unit,
) {
    AllCategoriesImageTile(
        selected = selectedCategoryId == null,
        onClick = { onSelect(null) },
    )
}
