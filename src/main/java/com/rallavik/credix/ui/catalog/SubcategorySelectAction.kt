/*
 * Click callback that passes the held subcategory's id to onSelect when invoked.
 */
package com.rallavik.credix.ui.catalog

import com.rallavik.credix.viewmodel.catalog.CatalogSubcategory

internal class SubcategorySelectAction(
    private val onSelect: (Long) -> Unit,
    private val sub: CatalogSubcategory,
) : () -> Unit {

    override fun invoke() {
        onSelect(sub.id)
    }
}
