/*
 * Shows the client list screen with the customer directory repository, and turns its add and open
 * callbacks into navigate calls whose routes carry the role given at construction.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rallavik.credix.data.repository.CustomerDirectoryRepositoryImpl
import com.rallavik.credix.ui.customers.ClientListScreen

internal class ClientListDestination(
    private val customerDirectoryRepository: CustomerDirectoryRepositoryImpl,
    private val navController: NavHostController,
    private val role: String
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The same role feeds both routes, so the register and detail screens are built for the
        // same role as this list.
        ClientListScreen(
            customerDirectoryRepository = customerDirectoryRepository,
            onAddNew = {
                navController.navigate(CredixRoutes.registerCustomer(role))
            },
            onOpenCustomer = { customerId ->
                navController.navigate(CredixRoutes.customerDetail(role, customerId))
            }
        )
    }
}
