package com.rallavik.credix.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/** Tope de la demora: de la fila 12 en adelante todas entran juntas. */
private const val MAX_FILAS_ESCALONADAS = 12

/**
 * Entrada escalonada de una fila: aparece y sube un poco, con una demora que
 * crece con [index], así la lista se arma de arriba hacia abajo.
 */
@Composable
fun StaggeredListItem(
    index: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // remember resets when the row leaves composition, so a row that comes back animates in again
    // from 0.
    val progreso = remember { Animatable(0f) }
    // Keyed on Unit, the effect runs once per entry into composition, and a later change of index
    // does not restart it.
    LaunchedEffect(Unit) {
        // The delay is min(index, 12) × 40 ms. For example, index 3 waits 120 ms and index 20
        // waits 480 ms; a negative index waits 0.
        progreso.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 260, delayMillis = index.coerceIn(0, MAX_FILAS_ESCALONADAS) * 40),
        )
    }
    // The content is composed from the start; only its drawing fades and slides in.
    Box(
        modifier = modifier.graphicsLayer {
            alpha = progreso.value
            // Reading progreso inside graphicsLayer keeps the updates in the draw phase. The row
            // starts 16 dp low and rises to its place.
            translationY = (1f - progreso.value) * 16.dp.toPx()
        },
    ) {
        content()
    }
}
