package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.CategoryNodeDto
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Add subcategory action: starts creating a subcategory under [node]. */
internal class CreateSubcategoryAction(
    private val viewModel: CategoryAdminViewModel,
    private val node: CategoryNodeDto,
) : () -> Unit {
    /**
     * Only the parent id is passed; the new subcategory is created under this node.
     */
    override fun invoke() {
        viewModel.startCreateSubcategory(node.id)
    }
}
