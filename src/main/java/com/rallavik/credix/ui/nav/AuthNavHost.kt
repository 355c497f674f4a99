/*
 * Hosts the sign-in flow as a nested "auth" graph of three routes that starts at login. Login
 * pushes signup or claim-account. Claim-account and a successful signup go back by popping the
 * stack. Signup's link to claim-account keeps login underneath. Signup is the only route that
 * builds repositories, and they all share app.network's api and json.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.CustomerRepositoryImpl
import com.rallavik.credix.data.repository.SignupRepositoryImpl
import com.rallavik.credix.data.repository.UserRepositoryImpl
import com.rallavik.credix.ui.auth.ClaimAccountScreen
import com.rallavik.credix.ui.auth.LoginScreen
import com.rallavik.credix.ui.signup.SignupScreen
import com.rallavik.credix.viewmodel.signup.SignupViewModel

@Composable
fun AuthNavHost(app: CredixApp) {
    // The controller is remembered across recompositions, so the back stack survives as this host
    // redraws.
    val navController = rememberNavController()
    NavHost(
        navController = navController,
        startDestination = "auth/login",
        route = "auth",
    ) {
        composable("auth/login") {
            LoginScreen(
                app = app,
                onCreateAccount = { navController.navigate("auth/signup") },
                onClaimAccount = { navController.navigate("auth/claim-account") },
            )
        }
        // La vuelta al login se resuelve con popBackStack en lugar de navegar de nuevo a "auth/login".
        composable("auth/claim-account") {
            ClaimAccountScreen(app = app, onBack = { navController.popBackStack() })
        }
        composable("auth/signup") {
            // remember keeps each repository across recompositions of this destination, so the
            // factory below always receives the same instances.
            val customerRepository = remember {
                CustomerRepositoryImpl(app.network.api, app.network.json)
            }
            val userRepository = remember { UserRepositoryImpl(app.network.api, app.network.json) }
            // El TokenStore del registro es el de app.tokenStore.
            val signupRepository = remember {
                SignupRepositoryImpl(
                    api = app.network.api,
                    json = app.network.json,
                    tokenStore = app.tokenStore,
                    customerRepository = customerRepository,
                    userRepository = userRepository,
                )
            }
            // viewModel returns the SignupViewModel already stored for this back stack entry and
            // calls the factory only when none exists yet.
            val vm: SignupViewModel = viewModel(
                factory = SignupViewModel.Factory(signupRepository),
            )
            // After a successful registration the signup entry is popped, which shows the login
            // screen still beneath it.
            SignupScreen(
                viewModel = vm,
                // Signup is taken off the stack, so back from claim-account returns to login.
                onAlreadyHaveAccount = { navController.navigate("auth/claim-account") { popUpTo("auth/login") } },
                onRegisterSuccess = { navController.popBackStack() },
            )
        }
    }
}
