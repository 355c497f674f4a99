/*
 * Shows the profile screen, passing it the application object, the user repository and a logout
 * callback supplied by the caller rather than built from a navigation controller.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.UserRepositoryImpl
import com.rallavik.credix.ui.profile.ProfileScreen

internal class ProfileDestination(
    private val app: CredixApp,
    private val userRepository: UserRepositoryImpl,
    private val onLogout: () -> Unit
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        ProfileScreen(app, userRepository, onLogout)
    }
}
