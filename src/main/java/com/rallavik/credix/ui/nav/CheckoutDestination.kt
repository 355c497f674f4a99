package com.rallavik.credix.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.CustomerDirectoryRepositoryImpl
import com.rallavik.credix.data.repository.OrderRepositoryImpl
import com.rallavik.credix.data.repository.UserRepositoryImpl
import com.rallavik.credix.ui.catalog.CheckoutScreen
import com.rallavik.credix.viewmodel.catalog.CartViewModel
import com.rallavik.credix.viewmodel.orders.CheckoutViewModel

/**
 * Checkout: el carrito viene de la entrada raíz del rol; el CheckoutViewModel vive en la entrada
 * propia del checkout (sin key), donde CustomerPickerDestination lo busca.
 */
@Composable
internal fun CheckoutDestination(
    navController: NavHostController,
    role: String,
    orderRepository: OrderRepositoryImpl,
    customerDirectoryRepository: CustomerDirectoryRepositoryImpl,
    userRepository: UserRepositoryImpl,
    roleRoot: String
) {
    // getBackStackEntry throws if roleRoot is not on the back stack. The lookup is remembered per
    // navController.
    val rootEntry = remember(navController) { navController.getBackStackEntry(roleRoot) }
    // The cart is scoped to the role root entry, so this is the cart held there. The clear() call
    // below empties that same instance.
    val cartViewModel: CartViewModel = viewModel(viewModelStoreOwner = rootEntry, factory = CartViewModel.Factory())
    // The cart's items are read once, when the checkout's view model is first created.
    val checkoutViewModel: CheckoutViewModel = viewModel(
        factory = CheckoutViewModel.Factory(role, cartViewModel.uiState.value.items, orderRepository, customerDirectoryRepository, userRepository)
    )
    // On order creation the cart is cleared first, and only then is the order detail pushed.
    CheckoutScreen(
        viewModel = checkoutViewModel,
        onPickCustomer = { navController.navigate(CredixRoutes.customerPicker(role)) },
        onCaptureBiometrics = { customerId -> navController.navigate(CredixRoutes.biometrics(role, customerId)) },
        onOrderCreated = { orderId ->
            cartViewModel.clear()
            // Checkout and cart leave the back stack, so back from the order returns to the catalogue.
            navController.navigate(CredixRoutes.orderDetail(role, orderId)) {
                // Inclusive removes the cart entry and everything above it, checkout and picker
                // included, before the order detail is added.
                popUpTo(CredixRoutes.cart(role)) { inclusive = true }
            }
        },
        onBack = { navController.popBackStack() },
    )
}
