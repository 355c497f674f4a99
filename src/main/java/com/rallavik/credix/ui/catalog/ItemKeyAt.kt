/*
 * Maps a list index to that item's key using the given extractor.
 */
package com.rallavik.credix.ui.catalog

internal class ItemKeyAt<T>(
    private val key: T.() -> Any,
    private val items: List<T>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])

}
