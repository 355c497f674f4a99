/*
 * Shows the catalog screen for one role and connects its callbacks to a catalog ViewModel and a
 * cart ViewModel. Both ViewModels belong to the role's root back stack entry, not to this
 * destination's entry. As a result, the cart outlives leaving the catalog and is shared with any
 * screen that scopes to the same root. Cart state is collected with lifecycle awareness, and the
 * callbacks read the latest snapshot of it to find per-product quantities.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.CategoryRepositoryImpl
import com.rallavik.credix.data.repository.ProductRepositoryImpl
import com.rallavik.credix.ui.catalog.CatalogScreen
import com.rallavik.credix.viewmodel.catalog.CartViewModel
import com.rallavik.credix.viewmodel.catalog.CatalogViewModel

/** Catálogo: ViewModels de catálogo y carrito con alcance en la entrada raíz del rol. */
internal class CatalogDestination(
    private val navController: NavHostController,
    private val productRepository: ProductRepositoryImpl,
    private val categoryRepository: CategoryRepositoryImpl,
    private val role: String,
    private val roleRoot: String
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The root entry is looked up once and kept across recompositions while navController
        // stays the same. getBackStackEntry throws if roleRoot is not on the back stack, so this
        // destination must sit inside that role's graph.
        val scopeOwner = remember(navController) {
            navController.getBackStackEntry(roleRoot)
        }
        // The factory is used only when the root entry's store has no CatalogViewModel yet. Later
        // visits reuse the existing instance.
        val catalogVm = viewModel<CatalogViewModel>(
            viewModelStoreOwner = scopeOwner,
            factory = CatalogViewModel.Factory(productRepository = productRepository)
        )
        // This uses the same owner as the catalog, so every screen scoped to roleRoot sees one
        // cart.
        val cartVm = viewModel<CartViewModel>(
            viewModelStoreOwner = scopeOwner,
            factory = CartViewModel.Factory()
        )
        val cartState by cartVm.uiState.collectAsStateWithLifecycle()
        // A product missing from the cart counts as 0. Removal asks for the current quantity minus
        // one, so a line holding 2 drops to 1.
        CatalogScreen(
            viewModel = catalogVm,
            categoryRepository = categoryRepository,
            cartItemCount = cartState.itemCount,
            cartTotalCents = cartState.totalUsdCents,
            quantityInCart = { productId ->
                cartState.items.firstOrNull { it.product.id == productId }?.quantity ?: 0
            },
            onProductClick = { productId ->
                navController.navigate(CredixRoutes.productDetail(role, productId))
            },
            onAddToCart = { product -> cartVm.addItem(product) },
            onRemoveFromCart = { productId ->
                val qty = cartState.items.firstOrNull { it.product.id == productId }?.quantity ?: 0
                cartVm.updateQuantity(productId, qty - 1)
            },
            onCartClick = { navController.navigate(CredixRoutes.cart(role)) },
            onBack = { navController.popBackStack() }
        )
    }
}
