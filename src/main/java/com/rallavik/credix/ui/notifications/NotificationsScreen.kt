/*
 * Shows the notification list from NotificationsViewModel. It collects uiState and asks the view
 * model to fetch when the screen enters composition. It then picks one of three bodies: a spinner,
 * an empty or error state, or the list. Taps go to the view model first, and only a destination it
 * returns is passed on to onOpenDestination.
 */
package com.rallavik.credix.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.NotificationItemDto
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.notifications.NotificationDestination
import com.rallavik.credix.viewmodel.notifications.NotificationsViewModel
import kotlinx.coroutines.launch

/**
 * Lista de avisos (se recarga al abrirla). Tocar uno los marca como vistos y abre su destino, si tiene.
 */
@Composable
fun NotificationsScreen(
    viewModel: NotificationsViewModel,
    onBack: () -> Unit,
    onOpenDestination: (NotificationDestination) -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // This scope is tied to the composition and serves the retry button, whose click runs outside
    // any effect.
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.fetchOnce() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding(),
    ) {
        ScreenHeader(
            title = "Notificaciones",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            onBack = onBack,
        )
        when {
            // The spinner shows only while there is nothing to show yet. Once items exist, a later
            // load keeps the list on screen.
            state.items.isEmpty() && state.isLoading -> Column(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            // With an error, the message and a retry button appear. Without one, actionLabel and
            // onAction are both null, so EmptyState shows no button.
            state.items.isEmpty() -> EmptyState(
                icon = CredixIcons.Notificacion,
                title = state.errorMessage ?: "No tienes notificaciones.",
                actionLabel = if (state.errorMessage != null) "Reintentar" else null,
                onAction = if (state.errorMessage != null) ({ scope.launch { viewModel.fetchOnce() } }) else null,
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // No key is given, so rows are tracked by position. onItemClicked returns a
                // nullable destination, and a null one leaves the screen as it is.
                items(state.items) { item ->
                    NotificationRow(item) { viewModel.onItemClicked(item)?.let(onOpenDestination) }
                }
            }
        }
    }
}

@Composable
private fun NotificationRow(item: NotificationItemDto, onClick: () -> Unit) {
    ListRowCard(onClick = onClick) {
        // Top alignment plus the dot's 6 dp top padding puts the dot beside the title's first
        // line. A read item paints the dot in the card's own surface colour, so the dot vanishes
        // but keeps its space and titles stay aligned.
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.Top) {
            // Punto de "sin leer".
            Spacer(
                Modifier
                    .padding(top = 6.dp, end = 10.dp)
                    .size(8.dp)
                    .background(if (item.unread) CredixTheme.marca else CredixTheme.superficie, CircleShape),
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(item.title, style = MaterialTheme.typography.titleMedium, color = CredixTheme.tinta)
                Text(item.body, style = MaterialTheme.typography.bodyMedium, color = CredixTheme.tintaSuave)
            }
        }
    }
}
