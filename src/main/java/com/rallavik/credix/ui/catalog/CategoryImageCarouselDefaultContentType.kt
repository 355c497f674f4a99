package com.rallavik.credix.ui.catalog

/**
 * Fallback content type that gives every item a null content type.
 */
internal class CategoryImageCarouselDefaultContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so all cards share one content type for reuse.
     */
    override fun invoke(item: Any?): Any? = null

}
