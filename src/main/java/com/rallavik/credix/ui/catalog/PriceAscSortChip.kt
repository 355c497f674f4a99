/*
 * Renders the cheapest-first sort chip, highlighted while PRICE_ASC is the current sort.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rallavik.credix.viewmodel.catalog.CatalogSortOption

@Composable
internal fun LazyItemScope.PriceAscSortChip(
    currentSort: CatalogSortOption,
    onSort: (CatalogSortOption) -> Unit,
) {
    CatalogPillChip(
        label = "Más baratos",
        selected = currentSort == CatalogSortOption.PRICE_ASC,
        onClick = { onSort(CatalogSortOption.PRICE_ASC) },
        horizontalMargin = true,
    )
}
