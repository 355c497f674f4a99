/*
 * Shows the cart for a role and wires checkout and back as navigation callbacks. The CartViewModel
 * is taken from the role's root back-stack entry, so the cart outlives this entry.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rallavik.credix.ui.catalog.CartScreen
import com.rallavik.credix.viewmodel.catalog.CartViewModel

/** Carrito: usa el CartViewModel de la entrada raíz del rol y lleva al checkout. */
@Composable
internal fun AnimatedContentScope.CartDestination(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    role: String,
    roleRoot: String
) {
    // getBackStackEntry throws if roleRoot is not on the back stack, so the cart must be opened
    // above the role's root.
    val rootEntry = remember(navController) { navController.getBackStackEntry(roleRoot) }
    // The same owner and type yield the instance that product detail adds items to; the factory
    // runs only when none exists yet.
    val cartViewModel: CartViewModel = viewModel(
        viewModelStoreOwner = rootEntry,
        factory = CartViewModel.Factory()
    )
    val onProceedToCheckout = remember(navController, role) { { navController.navigate(CredixRoutes.checkout(role)) } }
    val onBackFromCart: () -> Unit = remember(navController) { { navController.popBackStack() } }
    CartScreen(
        viewModel = cartViewModel,
        onCheckout = onProceedToCheckout,
        onBack = onBackFromCart
    )
}
