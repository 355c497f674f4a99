/*
 * Shows the level administration screen with a view model built from the level admin repository;
 * back pops the navigation stack.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.LevelAdminRepositoryImpl
import com.rallavik.credix.ui.admin.LevelAdminScreen
import com.rallavik.credix.viewmodel.admin.LevelAdminViewModel

internal class LevelAdminDestination(
    private val levelAdminRepository: LevelAdminRepositoryImpl,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // No key is given, so the view model is looked up by class in the current
        // ViewModelStoreOwner and the factory runs only when none exists there yet.
        val viewModel: LevelAdminViewModel = viewModel(
            factory = LevelAdminViewModel.Factory(levelAdminRepository)
        )
        LevelAdminScreen(viewModel = viewModel, onBack = { navController.popBackStack() })
    }
}
