/*
 * Passes each typed level name, unchanged, to the view model's onNameChange.
 */
package com.rallavik.credix.ui.admin

import com.rallavik.credix.viewmodel.admin.LevelAdminViewModel

internal class LevelNameChangeHandler(
    private val viewModel: LevelAdminViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) = viewModel.onNameChange(name)
}
