/*
 * Connects the overdue route to OverdueScreen in the same way: it gets an OverdueViewModel made
 * from the held repository and wires the back action to popping the stack.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.OverdueRepositoryImpl
import com.rallavik.credix.ui.customers.OverdueScreen
import com.rallavik.credix.viewmodel.customers.OverdueViewModel

class OverdueDestination(
    private val overdueRepository: OverdueRepositoryImpl,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val vm: OverdueViewModel = viewModel(factory = OverdueViewModel.Factory(overdueRepository))
        OverdueScreen(
            viewModel = vm,
            onBack = { navController.popBackStack() },
        )
    }
}
