/*
 * Renders the newest-first sort chip, highlighted while NEWEST is the current sort.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rallavik.credix.viewmodel.catalog.CatalogSortOption

@Composable
internal fun LazyItemScope.NewestSortChip(
    currentSort: CatalogSortOption,
    onSort: (CatalogSortOption) -> Unit,
) {
    CatalogPillChip(
        label = "Más nuevos",
        selected = currentSort == CatalogSortOption.NEWEST,
        onClick = { onSort(CatalogSortOption.NEWEST) },
        horizontalMargin = true,
    )
}
