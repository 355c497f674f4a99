/*
 * Turns a per-category content-type function into an index-based one by looking each index up in
 * the captured list.
 */
package com.rallavik.credix.ui.catalog

import com.rallavik.credix.viewmodel.catalog.CatalogCategory

internal class CategoryImageCarouselContentType(
    private val contentType: (CatalogCategory) -> Any?,
    private val items: List<CatalogCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
