/*
 * Builds the home screen for one role. It gets a role-keyed view model and collects its UI state
 * with lifecycle awareness, then passes that state to the screen along with navigation and retry
 * callbacks. The unread count comes from notification state supplied by the caller, and
 * HuellaOfrecerDialog is composed after the screen with the app object.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.CustomerDirectoryRepositoryImpl
import com.rallavik.credix.data.repository.OrderRepositoryImpl
import com.rallavik.credix.data.repository.UserRepositoryImpl
import com.rallavik.credix.viewmodel.home.HomeViewModel
import com.rallavik.credix.viewmodel.notifications.NotificationsUiState

@Composable
internal fun HomeDestination(
    role: String,
    orderRepository: OrderRepositoryImpl,
    userRepository: UserRepositoryImpl,
    customerDirectoryRepository: CustomerDirectoryRepositoryImpl,
    navController: NavHostController,
    app: CredixApp,
    notifications: State<NotificationsUiState>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The key includes the role, so each role gets its own instance in this entry's store instead
    // of sharing one.
    val vm: HomeViewModel = viewModel(
        key = "home-$role",
        factory = HomeViewModel.Factory(
            role,
            orderRepository,
            userRepository,
            customerDirectoryRepository
        )
    )
    // Collection pauses while the lifecycle is below STARTED, so the screen keeps the last value
    // until it resumes.
    val state by vm.uiState.collectAsStateWithLifecycle()

    HomeScreen(
        role = role,
        uiState = state,
        unreadNotifications = notifications.value.unreadCount,
        onNavigate = remember(navController) {
            { route: String -> navController.navigate(route) }
        },
        onOpenNotifications = remember(navController, role) {
            { navController.navigate(CredixRoutes.notifications(role)) }
        },
        onRetry = remember(vm) { vm::refresh },
    )
    HuellaOfrecerDialog(app)
}
