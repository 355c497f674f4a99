/*
 * Connects the product-admin route to ProductAdminScreen, building its view model from both the
 * product-admin and category repositories. Besides popping the stack on back, it pushes the
 * category-admin route built from the held role, so the same role string carries over to the next
 * destination.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.CategoryRepositoryImpl
import com.rallavik.credix.data.repository.ProductAdminRepositoryImpl
import com.rallavik.credix.ui.admin.ProductAdminScreen
import com.rallavik.credix.viewmodel.admin.ProductAdminViewModel

class ProductAdminDestination(
    private val productAdminRepository: ProductAdminRepositoryImpl,
    private val categoryRepository: CategoryRepositoryImpl,
    private val navController: NavHostController,
    private val role: String,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Both repositories go into the factory, which is used only on first creation within the
        // current ViewModelStoreOwner.
        val vm: ProductAdminViewModel = viewModel(
            factory = ProductAdminViewModel.Factory(productAdminRepository, categoryRepository)
        )
        ProductAdminScreen(
            viewModel = vm,
            onBack = { navController.popBackStack() },
            onNavigateToCategories = { navController.navigate(CredixRoutes.adminCategories(role)) },
        )
    }
}
