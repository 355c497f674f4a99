/*
 * Turns a card's delete tap into a view-model delete request for a top-level category.
 */
package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Delete category: top-level delete, not a subcategory. */
internal class DeleteCategoryAction(
    private val viewModel: CategoryAdminViewModel,
    private val node: CategoryNodeDto,
) : () -> Unit {
    override fun invoke() {
        // false marks a top-level category; DeleteSubcategoryAction passes true to the same call.
        viewModel.requestDelete(
            node.id,
            node.name,
            false,
        )
    }
}
