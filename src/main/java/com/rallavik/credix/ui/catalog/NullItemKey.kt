package com.rallavik.credix.ui.catalog

/**
 * Key lambda that always returns null, whatever the item.
 */
internal object NullItemKey : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null

}
