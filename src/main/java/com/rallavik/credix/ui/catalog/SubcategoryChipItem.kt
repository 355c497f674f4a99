package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rallavik.credix.viewmodel.catalog.CatalogSubcategory

/**
 * Renders the subcategory chip at a given index, labelled with its product count.
 */
internal class SubcategoryChipItem(
    private val items: List<CatalogSubcategory>,
    private val selectedSubcategoryId: Long?,
    private val onSelect: (Long) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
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
}
