/*
 * Connects the category-admin route to its screen. When invoked inside a NavHost content lambda,
 * it obtains a CategoryAdminViewModel built from the held repository and shows
 * CategoryAdminScreen, whose back action pops the navigation stack.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.CategoryAdminRepositoryImpl
import com.rallavik.credix.ui.admin.CategoryAdminScreen
import com.rallavik.credix.viewmodel.admin.CategoryAdminViewModel

class CategoryAdminDestination(
    private val categoryAdminRepository: CategoryAdminRepositoryImpl,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // The factory is used only when the current ViewModelStoreOwner has no such view model
        // yet, so recompositions reuse one instance and its state.
        val vm: CategoryAdminViewModel = viewModel(
            factory = CategoryAdminViewModel.Factory(categoryAdminRepository)
        )
        CategoryAdminScreen(
            viewModel = vm,
            onBack = { navController.popBackStack() },
        )
    }
}
