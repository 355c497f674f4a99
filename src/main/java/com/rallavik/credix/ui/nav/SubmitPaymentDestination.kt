/*
 * Shows the payment-receipt upload screen for one order. It reads the order id, the allowed
 * installments and a down-payment flag from the navigation arguments and builds a ViewModel keyed
 * on all three. Going back and a successful submission both pop this entry.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.BankRepositoryImpl
import com.rallavik.credix.data.repository.OrderRepositoryImpl
import com.rallavik.credix.data.repository.PaymentAccountRepositoryImpl
import com.rallavik.credix.data.repository.PaymentRepositoryImpl
import com.rallavik.credix.ui.payments.SubmitPaymentScreen
import com.rallavik.credix.viewmodel.payments.SubmitPaymentViewModel

/** Carga de comprobante de pago de una orden: contenido de la pantalla junto con su ViewModel. */
internal class SubmitPaymentDestination(
    private val orderRepository: OrderRepositoryImpl,
    private val paymentRepository: PaymentRepositoryImpl,
    private val paymentAccountRepository: PaymentAccountRepositoryImpl,
    private val bankRepository: BankRepositoryImpl,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // The exception is thrown only when the arguments bundle is null. When a bundle exists,
        // getLong gives 0L for a missing key.
        val orderId = backStackEntry.arguments?.getLong("orderId")
            ?: throw IllegalArgumentException("Se navegó a cargar comprobante sin orderId")
        // The raw string argument may be null and is passed unchanged to the route helper.
        val allowedInstallments = CredixRoutes.installmentsFromArg(
            backStackEntry.arguments?.getString("installments")
        )
        // getBoolean already gives false for a missing key, so the fallback only applies when
        // there is no bundle at all.
        val includeDownPaymentOption =
            backStackEntry.arguments?.getBoolean("include_down_payment") ?: false
        // Incluir las cuotas en la key evita reusar un VM que cargó con otro set de cuotas.
        val key =
            "submit_payment_${orderId}_${allowedInstallments.sorted().joinToString("-")}_$includeDownPaymentOption"
        // Sorting makes the key depend on the set of installments, not their order. For example,
        // order 42 with installments [3, 1] and the flag true gives "submit_payment_42_1-3_true".
        // The factory runs only when no ViewModel exists under that key in this entry.
        val vm = viewModel<SubmitPaymentViewModel>(
            key = key,
            factory = SubmitPaymentViewModel.Factory(
                orderId = orderId,
                orderRepository = orderRepository,
                paymentRepository = paymentRepository,
                paymentAccountRepository = paymentAccountRepository,
                bankRepository = bankRepository,
                preseleccionadas = allowedInstallments,
                preseleccionarInicial = includeDownPaymentOption
            )
        )
        // Both callbacks pop back to the screen that opened this one.
        SubmitPaymentScreen(
            viewModel = vm,
            onBack = { navController.popBackStack() },
            onSubmitted = { navController.popBackStack() }
        )
    }
}
