package com.rallavik.credix.ui.catalog

/**
 * Maps a list index to the key of the item at that index.
 */
internal class ItemKeyAt(
    private val key: Any?.() -> Any,
    private val items: List<Nothing?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])

}
