/*
 * Shows the customer picker as a nav destination and hands the chosen customer to the checkout
 * screen's view model, then pops back. Scoping that view model to the checkout back-stack entry
 * makes picker and checkout share one instance, while the picker's own view model belongs to this
 * entry.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.repository.CustomerDirectoryRepositoryImpl
import com.rallavik.credix.data.repository.OrderRepositoryImpl
import com.rallavik.credix.data.repository.UserRepositoryImpl
import com.rallavik.credix.ui.customers.CustomerPickerScreen
import com.rallavik.credix.viewmodel.customers.CustomerPickerViewModel
import com.rallavik.credix.viewmodel.orders.CheckoutViewModel

@Composable
internal fun CustomerPickerDestination(
    navController: NavHostController,
    role: String,
    orderRepository: OrderRepositoryImpl,
    customerDirectoryRepository: CustomerDirectoryRepositoryImpl,
    userRepository: UserRepositoryImpl,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // getBackStackEntry throws if the checkout route for this role is not on the back stack, so
    // this screen must be reached from checkout. remember keeps the lookup from running on each
    // recomposition.
    val checkoutEntry = remember(navController) {
        navController.getBackStackEntry(CredixRoutes.checkout(role))
    }
    // Checkout has normally already created this view model, so the factory and its empty list
    // only apply if none exists in that store yet.
    val checkout: CheckoutViewModel =
        viewModel(
            viewModelStoreOwner = checkoutEntry,
            factory = CheckoutViewModel.Factory(role, emptyList(), orderRepository, customerDirectoryRepository, userRepository)
        )
    val pickerVm: CustomerPickerViewModel =
        viewModel(factory = CustomerPickerViewModel.Factory(customerDirectoryRepository))

    CustomerPickerScreen(
        viewModel = pickerVm,
        onCustomerSelected = remember(checkout, navController) {
            { customer: CustomerDto -> checkout.selectCustomer(customer); navController.popBackStack() }
        },
        onBack = remember(navController) { { navController.popBackStack() } },
    )
}
