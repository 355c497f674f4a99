/*
 * Turns a subcategory's delete tap into a view-model delete request, taking the subcategory as the
 * argument.
 */
package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.CategoryOutDto
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Delete subcategory action: asks to delete the given subcategory. */
internal class DeleteSubcategoryAction(
    private val viewModel: CategoryAdminViewModel,
) : (CategoryOutDto) -> Unit {
    override fun invoke(sub: CategoryOutDto) {
        // true marks a subcategory; DeleteCategoryAction passes false to the same call.
        viewModel.requestDelete(
            sub.id,
            sub.name,
            true,
        )
    }
}
