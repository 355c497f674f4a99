/*
 * Renders the "all" chip that clears the subcategory filter: it shows as selected while no
 * subcategory id is chosen, and tapping it reports null.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AllSubcategoryChip(
    selectedSubcategoryId: Long?,
    onSelect: (Long?) -> Unit,
) {
    CatalogPillChip(
        label = "Todas",
        selected = selectedSubcategoryId == null,
        onClick = { onSelect(null) },
        true,
    )
}
