/*
 * Renders the chip for the subcategory at the given index, labelled with its name and product
 * count. It shows as selected only when its id matches the chosen one.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rallavik.credix.viewmodel.catalog.CatalogSubcategory

@Composable
internal fun LazyItemScope.SubcategoryChipItem(
    items: List<CatalogSubcategory>,
    selectedSubcategoryId: Long?,
    onSelect: (Long) -> Unit,
    index: Int
) {
    val sub = items[index]
    CatalogPillChip(
        label = "${sub.name} (${sub.productCount})",
        selected = selectedSubcategoryId != null && selectedSubcategoryId == sub.id,
        onClick = remember(onSelect, sub) { SubcategorySelectAction(onSelect, sub) },
        true,
    )
}
