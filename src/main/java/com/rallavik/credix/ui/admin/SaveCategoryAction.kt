package com.rallavik.credix.ui.admin

import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Save callback of the category form sheet. */
internal class SaveCategoryAction(
    private val viewModel: CategoryAdminViewModel,
) : () -> Unit {
    /**
     * Delegates entirely to the view model, which decides what saving does.
     */
    override fun invoke() {
        // Because this object is a () -> Unit, it can be passed wherever a plain callback is
        // expected.
        viewModel.save()
    }
}
