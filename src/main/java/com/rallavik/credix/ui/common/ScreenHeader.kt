package com.rallavik.credix.ui.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * Encabezado de pantalla: flecha atrás (solo con [onBack]), título y, al
 * final, las acciones de la pantalla.
 */
@Composable
fun ScreenHeader(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The arrow, the title and the actions share one row, centred vertically.
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Without onBack no space is reserved, and the title starts at the left edge.
        if (onBack != null) {
            IconButton(onClick = onBack) {
                // "Volver" is what screen readers announce for the arrow.
                Icon(CredixIcons.Atras, contentDescription = "Volver", tint = CredixTheme.tinta)
            }
        }
        // The title takes the room the arrow and the actions leave, in one line.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = CredixTheme.tinta,
            style = MaterialTheme.typography.titleLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The actions are unweighted, so Row measures them before the weighted title; long actions
        // shrink the title, not the other way round.
        actions()
    }
}
