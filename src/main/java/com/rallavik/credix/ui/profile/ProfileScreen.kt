/*
 * Loads the signed-in user through UserRepository and shows a profile card, a loading placeholder
 * or an error with a retry action, followed by the HuellaSwitchRow and a logout button.
 * ProfileScreen holds four remembered state values. A LaunchedEffect keyed on retryKey writes them
 * from the repository result, and the when block reads them to pick what to render. UserInfoCard
 * and its placeholder share one card shape, color set and elevation. Logging out is left to the
 * caller through onLogout.
 */
package com.rallavik.credix.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.UserDto
import com.rallavik.credix.data.repository.UserRepository
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.HuellaSwitchRow
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * Pantalla de perfil del usuario actual.
 *
 * Muestra los datos del usuario autenticado (nombre, email y rol) y, más abajo, el
 * interruptor de huella (HuellaSwitchRow). Incluye "Cerrar sesión" y un placeholder del
 * tamaño de la tarjeta mientras se carga. Si la carga falla deja el error con "Reintentar".
 */
@Composable
fun ProfileScreen(
    app: CredixApp,
    userRepository: UserRepository,
    onLogout: () -> Unit,
) {
    var user by remember { mutableStateOf<UserDto?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Used only as the effect key: each increment from the Reintentar action, for example 0 to 1,
    // restarts the load.
    var retryKey by remember { mutableStateOf(0) }

    // Runs on first composition and again whenever retryKey changes. Compose cancels the coroutine
    // if the screen leaves composition.
    LaunchedEffect(retryKey) {
        // Clearing the previous error before the call lets the when below show the placeholder
        // instead of a stale error during a retry.
        isLoading = true
        errorMessage = null
        userRepository.getCurrentUser()
            .onSuccess {
                user = it
                isLoading = false
            }
            .onFailure {
                // Branches are tried in order, so NetworkFailure gets its own text before the
                // general ApiError case copies the error's message. Any other throwable gets a
                // fixed text. If an ApiError's message is null, errorMessage stays null and the
                // EmptyState title falls back to the default text.
                errorMessage = when (it) {
                    is ApiError.NetworkFailure -> "No hay conexión con el servidor."
                    is ApiError -> it.message
                    else -> "No se pudo cargar tu perfil."
                }
                isLoading = false
            }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(title = "Perfil")

        when {
            // isLoading is checked first, so the placeholder wins over both the card and the error
            // while a load is in flight.
            isLoading -> UserInfoCardPlaceholder()
            // A delegated var can't be smart-cast, so the non-null assertion is needed even though
            // the check on this same line already ensures user is non-null.
            user != null -> UserInfoCard(user = user!!)
            else -> EmptyState(
                icon = CredixIcons.advertencia,
                title = errorMessage ?: "No se pudo cargar tu perfil.",
                actionLabel = "Reintentar",
                onAction = { retryKey++ },
            )
        }

        // Rendered whatever the load outcome, so the switch and logout stay available even when
        // the profile failed to load.
        HuellaSwitchRow(app = app)

        OutlinedButton(
            onClick = onLogout,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(text = "Cerrar sesión")
        }
    }
}

/** Tarjeta con los datos del usuario: nombre, rol traducido y email. */
@Composable
private fun UserInfoCard(user: UserDto) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = user.fullName, style = MaterialTheme.typography.titleLarge)
            // roleLabel passes unknown role codes through unchanged. For example, "admin" becomes
            // "Administrador", while "soporte" would show as "soporte".
            Text(
                text = roleLabel(user.role),
                color = CredixTheme.tintaSuave,
                style = MaterialTheme.typography.bodyLarge,
            )
            // email is nullable. When it is null the row is skipped and the card shows only name
            // and role.
            user.email?.let {
                Text(text = it, color = CredixTheme.tintaSuave, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}

/** Placeholder de carga con el tamaño aproximado de la tarjeta de usuario. */
@Composable
private fun UserInfoCardPlaceholder() {
    // Uses the same shape, colors and elevation as UserInfoCard, so swapping the placeholder for
    // the real card keeps the same look.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = CredixTheme.superficie,
            contentColor = CredixTheme.tinta,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {}
}

/** Mapea el código de rol del backend (`cliente`/`vendedor`/`admin`) a una etiqueta legible. */
private fun roleLabel(role: String): String = when (role) {
    "cliente" -> "Cliente"
    "vendedor" -> "Vendedor"
    "admin" -> "Administrador"
    else -> role
}
