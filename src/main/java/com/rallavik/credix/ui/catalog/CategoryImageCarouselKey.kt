/*
 * Turns a per-category key function into an index-based one over the captured category list.
 */
package com.rallavik.credix.ui.catalog

import com.rallavik.credix.viewmodel.catalog.CatalogCategory

internal class CategoryImageCarouselKey(
    private val key: (CatalogCategory) -> Any,
    private val items: List<CatalogCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
