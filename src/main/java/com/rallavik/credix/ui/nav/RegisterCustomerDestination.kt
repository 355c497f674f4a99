/*
 * Shows the customer registration form for a role. When the screen reports a created customer's id
 * through onDone, registration is replaced by biometric capture for that customer; cancel just
 * pops the entry.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rallavik.credix.data.repository.CustomerRepositoryImpl
import com.rallavik.credix.ui.customers.RegisterCustomerScreen
import com.rallavik.credix.viewmodel.customers.RegisterCustomerViewModel

/** Registro de cliente: al crearlo navega a la captura biométrica. */
@Composable
internal fun AnimatedContentScope.RegisterCustomerDestination(
        backStackEntry: NavBackStackEntry,
        customerRepository: CustomerRepositoryImpl,
        navController: NavHostController,
        role: String
) {
    // Unlike the catalogue and cart destinations, this ViewModel lives in the owner the
    // composition provides rather than the role's root entry. A missing owner fails at once.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    val registerViewModel: RegisterCustomerViewModel = viewModel(
            viewModelStoreOwner = viewModelStoreOwner,
            factory = RegisterCustomerViewModel.Factory(customerRepository)
    )

    // Registration is popped as biometrics opens: back from biometrics returns to where
    // registration was opened from, and a finished registration is never shown again.
    val onCustomerCreated = remember(navController, role) {
        { customerId: Long ->
            navController.navigate(CredixRoutes.biometrics(role, customerId)) {
                // inclusive = true removes the registration entry itself, along with anything
                // above it, before biometrics is pushed.
                popUpTo(CredixRoutes.registerCustomer(role)) { inclusive = true }
            }
        }
    }
    val onBackFromRegister: () -> Unit = remember(navController) { { navController.popBackStack() } }

    RegisterCustomerScreen(
            viewModel = registerViewModel,
            onDone = onCustomerCreated,
            onCancel = onBackFromRegister
    )
}
