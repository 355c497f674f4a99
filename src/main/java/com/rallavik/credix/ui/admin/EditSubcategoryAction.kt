/*
 * Holds no subcategory, so one instance can serve any number of rows; the target arrives as the
 * invoke argument.
 */
package com.rallavik.credix.ui.admin

import com.rallavik.credix.data.network.dto.CategoryOutDto
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Edit subcategory action: starts editing the given subcategory. */
internal class EditSubcategoryAction(
    private val viewModel: CategoryAdminViewModel,
) : (CategoryOutDto) -> Unit {
    override fun invoke(sub: CategoryOutDto) {
        // true marks a subcategory; EditCategoryAction passes false.
        viewModel.startEdit(
            sub.id,
            sub.name,
            true,
        )
    }
}
