/*
 * Shows the payment account admin screen with a view model whose factory takes two repositories,
 * payment accounts and banks; back pops the navigation stack.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.BankRepositoryImpl
import com.rallavik.credix.data.repository.PaymentAccountRepositoryImpl
import com.rallavik.credix.ui.admin.PaymentAccountAdminScreen
import com.rallavik.credix.viewmodel.admin.PaymentAccountAdminViewModel

internal class PaymentAccountAdminDestination(
    private val paymentAccountRepository: PaymentAccountRepositoryImpl,
    private val bankRepository: BankRepositoryImpl,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Without a key, the view model is found by class in the current ViewModelStoreOwner, so
        // recompositions reuse it and the factory runs only on first creation.
        val viewModel: PaymentAccountAdminViewModel = viewModel(
            factory = PaymentAccountAdminViewModel.Factory(paymentAccountRepository, bankRepository)
        )
        PaymentAccountAdminScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
    }
}
