/*
 * Wraps the Material 3 Card with the app's list look. It picks the clickable or the plain Card
 * overload depending on whether a click handler is given.
 */
package com.rallavik.credix.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixTheme

/**
 * Tarjeta de una fila de lista: superficie con esquinas de 20 dp y sombra
 * leve; con [onClick] se puede tocar.
 */
@Composable
fun ListRowCard(
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(20.dp)
    val colors = CardDefaults.cardColors(
        containerColor = CredixTheme.superficie,
        contentColor = CredixTheme.tinta,
    )
    val elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    // Material 3 has separate Card overloads, and only the one taking onClick reacts to taps and
    // shows a ripple. With a null handler the card stays inert.
    if (onClick != null) {
        // fillMaxWidth is chained after the caller's modifier, so rows always span the width they
        // are given.
        Card(onClick = onClick, modifier = modifier.fillMaxWidth(), shape = shape, colors = colors, elevation = elevation, content = content)
    } else {
        Card(modifier = modifier.fillMaxWidth(), shape = shape, colors = colors, elevation = elevation, content = content)
    }
}
