package com.rallavik.credix.ui.catalog

/**
 * Maps a list index to the content type of the item at that index.
 */
internal class ItemContentTypeAt(
    private val contentType: Any?.() -> Any?,
    private val items: List<Nothing?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])

}
