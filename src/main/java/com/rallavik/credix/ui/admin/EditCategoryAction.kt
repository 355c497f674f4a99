/*
 * Turns a card's edit tap into a view-model startEdit call for a top-level category, passing its
 * id and current name.
 */
package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Edit category: top-level edit, not a subcategory. */
internal class EditCategoryAction(
    private val viewModel: CategoryAdminViewModel,
    private val node: CategoryNodeDto,
) : () -> Unit {
    override fun invoke() {
        // false marks a top-level category; EditSubcategoryAction passes true.
        viewModel.startEdit(
            node.id,
            node.name,
            false,
        )
    }
}
