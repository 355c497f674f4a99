package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.CategoryNodeDto

/** `contentType` of the category list `items`; always null. */
internal class CategoryAdminItemType(
    private val items: List<CategoryNodeDto>,
) : (Int) -> Any? {
    /**
     * Indexing still fails fast on a bad index, while every item shares the null content type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
