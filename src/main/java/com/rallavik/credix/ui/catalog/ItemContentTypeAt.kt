/*
 * Adapts a per-item content-type lambda into an index lookup over a fixed list.
 */
package com.rallavik.credix.ui.catalog

internal class ItemContentTypeAt<T>(
    private val contentType: T.() -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])

}
