/*
 * Shows the biometric capture screen for one customer. It reads the customer id from the
 * back-stack entry's arguments, and its back callback pops this entry.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.rallavik.credix.ui.biometrics.BiometricCaptureScreen

/** Biometría: obtiene customerId del argumento. */
@Composable
internal fun AnimatedContentScope.BiometricDestination(
        entry: NavBackStackEntry,
        navController: NavHostController
) {
    // Fails with this message when the entry carries no arguments bundle at all.
    val customerId = requireNotNull(entry.arguments?.getLong("customerId")) {
        "Se navegó a biometría sin customerId"
    }
    val onBackFromBiometric: () -> Unit = remember(navController) { { navController.popBackStack() } }

    BiometricCaptureScreen(
            customerId = customerId,
            onBack = onBackFromBiometric
    )
}
