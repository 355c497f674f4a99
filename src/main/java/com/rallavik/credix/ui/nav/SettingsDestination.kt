/*
 * Connects the settings route to SettingsScreen, giving it the application object, a
 * SettingsViewModel made from the settings repository, and navigation callbacks. Back pops the
 * stack, while the catalog, payment-account and level actions each push an admin route built from
 * the held role.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.SettingsRepositoryImpl
import com.rallavik.credix.ui.admin.SettingsScreen
import com.rallavik.credix.viewmodel.admin.SettingsViewModel

class SettingsDestination(
    private val settingsRepository: SettingsRepositoryImpl,
    private val app: CredixApp,
    private val navController: NavHostController,
    private val onLogout: () -> Unit,
    private val role: String,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val vm: SettingsViewModel = viewModel(factory = SettingsViewModel.Factory(settingsRepository))
        SettingsScreen(
            app = app,
            viewModel = vm,
            onBack = { navController.popBackStack() },
            onLogout = onLogout,
            onNavigateToCatalog = { navController.navigate(CredixRoutes.adminProducts(role)) },
            onNavigateToPaymentAccounts = { navController.navigate(CredixRoutes.adminPaymentAccounts(role)) },
            onNavigateToLevels = { navController.navigate(CredixRoutes.adminLevels(role)) },
        )
    }
}
