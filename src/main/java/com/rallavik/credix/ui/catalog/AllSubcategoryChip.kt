package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Chip that clears the subcategory filter; it shows as selected only while no subcategory is
 * selected.
 */
internal class AllSubcategoryChip(
    private val selectedSubcategoryId: Long?,
    private val onSelect: (Long?) -> Unit,
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        CatalogPillChip(
            label = "Todas",
            selected = selectedSubcategoryId == null,
            onClick = { onSelect(null) },
            true,
        )
    }
}
