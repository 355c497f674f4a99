/*
 * Shows one customer's detail screen: the customer id comes from the back stack entry's arguments,
 * a view model is built for that id through its factory, and the back action pops the navigation
 * stack.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.CustomerDirectoryRepositoryImpl
import com.rallavik.credix.ui.customers.CustomerDetailScreen
import com.rallavik.credix.viewmodel.customers.CustomerDetailViewModel

internal class CustomerDetailDestination(
    private val customerDirectoryRepository: CustomerDirectoryRepositoryImpl,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Nothing is drawn only when the arguments bundle is null; getLong returns a primitive, so
        // a missing key reads as 0 and does not reach the return.
        val customerId = backStackEntry.arguments?.getLong("customerId") ?: return
        // Keyed per customer so each detail screen gets its own view model
        val viewModel: CustomerDetailViewModel = viewModel(
            key = "customer-detail-$customerId",
            factory = CustomerDetailViewModel.Factory(customerDirectoryRepository, customerId)
        )
        CustomerDetailScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
    }
}
