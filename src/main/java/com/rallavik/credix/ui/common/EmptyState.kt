package com.rallavik.credix.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * Estado vacío o de error de una lista: icono, mensaje y, si hay
 * [actionLabel] y [onAction], un botón para salir de ahí (reintentar, quitar
 * filtros…).
 */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // The full width plus 32 dp of side padding lets a long title wrap centred instead of
    // stretching the column.
    Column(
        modifier = modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative. The title carries the message for screen readers.
        Icon(icon, contentDescription = null, tint = CredixTheme.tintaSuave, modifier = Modifier.size(48.dp))
        // The title is centred because it may wrap to several lines under the icon.
        Text(
            text = title,
            color = CredixTheme.tinta,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
        )
        // Without both a label and a handler there is no button at all.
        if (actionLabel != null && onAction != null) {
            OutlinedButton(onClick = onAction) { Text(actionLabel) }
        }
    }
}
