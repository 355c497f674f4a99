/*
 * Shows the payment approval screen and copies the pending-receipt count it reports into a
 * MutableState owned by the caller. Anything that reads that state recomposes when the count
 * changes. The ViewModel is tied to this destination's own back stack entry.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.PaymentRepositoryImpl
import com.rallavik.credix.ui.payments.PaymentApprovalScreen
import com.rallavik.credix.viewmodel.payments.PaymentApprovalViewModel

/** Aprobación de pagos: destino y sincronización del contador de comprobantes pendientes. */
internal class PaymentApprovalDestination(
    private val paymentRepository: PaymentRepositoryImpl,
    private val navController: NavHostController,
    private val role: String,
    private val comprobantesPendientes: MutableState<Int>
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // No owner is passed, so inside a NavHost the ViewModel belongs to this entry and is
        // created again on each fresh navigation here.
        val vm = viewModel<PaymentApprovalViewModel>(
            factory = PaymentApprovalViewModel.Factory(paymentRepository)
        )
        // Opening the overdue list pushes a new screen and keeps this one underneath. Back pops
        // this screen off the stack.
        PaymentApprovalScreen(
            viewModel = vm,
            onPendingCountChanged = { count ->
                comprobantesPendientes.value = count
            },
            onOpenOverdue = {
                // Abre la lista de clientes en mora.
                navController.navigate(CredixRoutes.overdueCustomers(role))
            },
            onBack = { navController.popBackStack() }
        )
    }
}
