/*
 * Wraps the settings view model as a plain string callback, forwarding each entered installments
 * count.
 */
package com.rallavik.credix.ui.admin

import com.rallavik.credix.viewmodel.admin.SettingsViewModel

internal class InstallmentsCountChangeHandler(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(count: String) {
        // The raw text goes on unparsed and unvalidated.
        viewModel.onInstallmentsCountChange(count)
    }
}
