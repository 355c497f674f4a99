package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.UpcomingInstallmentsRepositoryImpl
import com.rallavik.credix.ui.orders.UpcomingPaymentsScreen
import com.rallavik.credix.viewmodel.orders.UpcomingPaymentsViewModel

/**
 * Pantalla de próximos pagos: cuotas pendientes, con acceso a reportar un pago
 * y a la lista de pedidos.
 */
internal class UpcomingPaymentsDestination(
    private val upcomingInstallmentsRepository: UpcomingInstallmentsRepositoryImpl,
    private val role: String,
    private val navController: NavHostController
) {
    /**
     * Called by the navigation host for this entry. Submit and orders both push on top of it, so
     * back from either returns here. The orders route is pushed as a new entry even if an orders
     * list already sits lower in the stack, because navigate is called without launch options.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The factory is used only when no ViewModel exists yet for this back stack entry;
        // recompositions reuse the same instance.
        val model = viewModel<UpcomingPaymentsViewModel>(
            factory = UpcomingPaymentsViewModel.Factory(upcomingInstallmentsRepository)
        )
        // Only role "cliente" may register a payment. The pedido id, cuotas and includeDownPayment are passed
        // unchanged into the submit route.
        UpcomingPaymentsScreen(
            viewModel = model,
            esCliente = role == "cliente",
            onSubmitPayment = { pedidoId, cuotas, includeDownPayment ->
                navController.navigate(CredixRoutes.submitPayment(role, pedidoId, cuotas, includeDownPayment))
            },
            onOpenOrders = {
                navController.navigate(CredixRoutes.orders(role))
            },
            onBack = { navController.popBackStack() }
        )
    }
}
