/*
 * Shows the notifications screen around a view model passed in from outside rather than built
 * here, and maps each destination the screen asks for to a navigate call for this role.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.ui.notifications.NotificationsScreen
import com.rallavik.credix.viewmodel.notifications.NotificationDestination
import com.rallavik.credix.viewmodel.notifications.NotificationsViewModel

internal class NotificationsDestination(
    private val notificationsViewModel: NotificationsViewModel,
    private val navController: NavHostController,
    private val role: String
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        NotificationsScreen(
            viewModel = notificationsViewModel,
            onBack = { navController.popBackStack() },
            onOpenDestination = { destination ->
                when (destination) {
                    is NotificationDestination.OrderDetail -> {
                        // The order id from the chosen notification goes into the route with the
                        // current role; for order 42 and role r the target is
                        // CredixRoutes.orderDetail(r, 42).
                        navController.navigate(CredixRoutes.orderDetail(role, destination.orderId))
                    }
                    // Object case, matched by equality, so no payload is read. The client list
                    // exists only in the staff graphs; a cliente stays on the list.
                    NotificationDestination.ClientList -> {
                        // The comparison is exact and case-sensitive, so any other role string,
                        // including one that differs only in case, navigates to the list.
                        if (role != "cliente") navController.navigate(CredixRoutes.clients(role))
                    }
                }
            }
        )
    }
}
