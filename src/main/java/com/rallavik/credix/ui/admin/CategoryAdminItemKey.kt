package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.CategoryNodeDto

/** `key` of the category list `items`: applies [key] to the item at the index. */
internal class CategoryAdminItemKey(
    private val key: (Int, CategoryNodeDto) -> Any,
    private val items: List<CategoryNodeDto>,
) : (Int) -> Any {
    /**
     * Looks up the item at index and hands both to key; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
