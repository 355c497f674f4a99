/*
 * Shows the detail of one order, whose id comes from the back-stack entry's arguments. The screen
 * gets a view model built from the order and payment repositories, and its callbacks are wired to
 * the navigation controller. The role held by the class decides whether the screen offers
 * reporting a payment, and it is also passed into the submit-payment route.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.OrderRepositoryImpl
import com.rallavik.credix.data.repository.PaymentRepositoryImpl
import com.rallavik.credix.ui.orders.OrderDetailScreen
import com.rallavik.credix.viewmodel.orders.OrderDetailViewModel

/**
 * Pantalla de detalle de pedido; el pedido se toma del argumento de navegación "orderId".
 */
internal class OrderDetailDestination(
    private val orderRepository: OrderRepositoryImpl,
    private val paymentRepository: PaymentRepositoryImpl,
    private val role: String,
    private val navController: NavHostController
) {
    /**
     * Runs in composition for each detail entry: it reads the id, gets or creates the view model,
     * then renders the screen.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The exception fires only when the entry has no arguments bundle; Bundle.getLong returns
        // 0 for a missing key, so orderId would then be 0.
        val orderId = entry.arguments?.getLong("orderId")
            ?: throw IllegalArgumentException("Se navegó al detalle de pedido sin orderId")
        // `key` separado por pedido: cada pedido obtiene su propio ViewModel.
        val model = viewModel<OrderDetailViewModel>(
            key = "order_detail_$orderId",
            factory = OrderDetailViewModel.Factory(orderId, orderRepository, paymentRepository)
        )
        // Payment reporting is offered only when role is exactly "cliente". Back pops the current
        // entry.
        OrderDetailScreen(
            viewModel = model,
            allowsReportPayment = role == "cliente",
            onReportPayment = { pedidoId, cuotas ->
                navController.navigate(CredixRoutes.submitPayment(role, pedidoId, cuotas))
            },
            onBack = { navController.popBackStack() }
        )
    }
}
