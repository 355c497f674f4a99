package com.rallavik.credix.ui.catalog

/**
 * Content type lambda that always returns null, whatever the item.
 */
internal object NullContentType : (Any?) -> Nothing? {

    /**
     * The return type Nothing? means null is the only value it can ever give.
     */
    override fun invoke(item: Any?): Nothing? = null

}
