/*
 * Shows the active price range filter as a removable chip in a lazy list.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rallavik.credix.viewmodel.catalog.CatalogFilters

@Composable
internal fun LazyItemScope.ActiveFilterPriceRangeChip(
    filters: CatalogFilters,
    onRemovePriceRange: () -> Unit,
) {
    // The label is built from the whole filter state, not from one field.
    RemovableFilterChip(
        label = priceRangeLabel(filters),
        onRemove = onRemovePriceRange,
    )
}
