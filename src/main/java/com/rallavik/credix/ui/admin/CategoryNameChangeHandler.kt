package com.rallavik.credix.ui.admin

import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

/** Name-change callback of the category form sheet. */
internal class CategoryNameChangeHandler(
    private val viewModel: CategoryAdminViewModel,
) : (String) -> Unit {
    /**
     * Forwards every keystroke unchanged; the view model owns the form state.
     */
    override fun invoke(value: String) {
        viewModel.onNameChange(value)
    }
}
