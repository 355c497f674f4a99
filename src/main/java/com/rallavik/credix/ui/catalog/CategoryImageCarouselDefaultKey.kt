package com.rallavik.credix.ui.catalog

/**
 * Fallback key that gives every item a null key, so no stable keys are supplied.
 */
internal class CategoryImageCarouselDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

}
