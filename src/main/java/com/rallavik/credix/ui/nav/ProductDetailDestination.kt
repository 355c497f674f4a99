/*
 * Shows one product for a role, taking the product id from the entry's arguments. The product is
 * looked up in the catalog ViewModel and items go to the cart ViewModel. Both are scoped to the
 * role's root entry, so they are shared with the catalogue and cart screens.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rallavik.credix.data.network.dto.ProductDto
import com.rallavik.credix.data.repository.ProductRepositoryImpl
import com.rallavik.credix.ui.catalog.ProductDetailScreen
import com.rallavik.credix.viewmodel.catalog.CartViewModel
import com.rallavik.credix.viewmodel.catalog.CatalogViewModel

/** Detalle de producto: comparte catálogo y carrito con la entrada raíz del rol. */
@Composable
internal fun AnimatedContentScope.ProductDetailDestination(
        backStackEntry: NavBackStackEntry,
        productRepository: ProductRepositoryImpl,
        navController: NavHostController,
        role: String,
        roleRoot: String
) {
    // With no arguments bundle, nothing is drawn for this entry.
    val args = backStackEntry.arguments ?: return
    val productId = args.getLong("productId")

    // Remembered per navController; throws if roleRoot is not on the back stack.
    val rootEntry = remember(navController) { navController.getBackStackEntry(roleRoot) }
    val catalogViewModel: CatalogViewModel = viewModel(
            viewModelStoreOwner = rootEntry,
            factory = CatalogViewModel.Factory(productRepository)
    )
    // Same owner and type as in the cart destination, so items added here appear in that cart.
    val cartViewModel: CartViewModel = viewModel(
            viewModelStoreOwner = rootEntry,
            factory = CartViewModel.Factory()
    )

    val product = catalogViewModel.findById(productId)
    // Keyed on cartViewModel, so the lambda handed to the screen stays the same across
    // recompositions while the shared cart does.
    val onAddToCart = remember(cartViewModel) { { selectedProduct: ProductDto, quantity: Int -> cartViewModel.addItem(selectedProduct, quantity) } }
    val onBackFromDetail: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // Like back, this pops the detail entry, then opens the role's cart over the catalogue, as its
    // cart button does.
    val onOpenCart: () -> Unit = remember(navController) {
        { navController.popBackStack(); navController.navigate(CredixRoutes.cart(role)) }
    }

    ProductDetailScreen(
            product = product,
            onAddToCart = onAddToCart,
            onBack = onBackFromDetail,
            onOpenCart = onOpenCart
    )
}
