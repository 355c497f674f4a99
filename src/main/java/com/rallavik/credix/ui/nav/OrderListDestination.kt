/*
 * Shows the order list for both client and seller roles, and switches only the title and client
 * flag by role. Tapping an order pushes that order's detail route. The upcoming-payments action
 * pushes that role's upcoming-payments route. Each route carries the same role string, so later
 * screens keep the caller's role.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.OrderRepositoryImpl
import com.rallavik.credix.ui.orders.OrderListScreen
import com.rallavik.credix.viewmodel.orders.OrderListViewModel

/**
 * Pantalla de lista de pedidos. La misma pantalla sirve tanto a Cliente como a Vendedor;
 * el título cambia según el rol.
 */
internal class OrderListDestination(
    private val orderRepository: OrderRepositoryImpl,
    private val role: String,
    private val navController: NavHostController
) {
    /**
     * Runs in composition for the list entry and wires each screen callback to a navigation call.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Without a key, the view model is keyed by its class, so recompositions of this entry
        // reuse one instance.
        val model = viewModel<OrderListViewModel>(
            factory = OrderListViewModel.Factory(orderRepository)
        )
        // Any role other than exactly "cliente", such as "Cliente", gets the generic title.
        val title = if (role == "cliente") "Mi estado de cuenta" else "Estado de cuenta"
        // Back pops only the current entry and leaves the rest of the stack as it is.
        OrderListScreen(
            viewModel = model,
            title = title,
            esCliente = role == "cliente",
            onOrderClick = { orderId ->
                val route = CredixRoutes.orderDetail(role, orderId)
                navController.navigate(route)
            },
            onOpenUpcomingPayments = {
                val route = CredixRoutes.upcomingPayments(role)
                navController.navigate(route)
            },
            onBack = { navController.popBackStack() }
        )
    }
}
