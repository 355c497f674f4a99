/*
 * Tracks a collapsing header's offset by watching nested-scroll deltas without consuming any of
 * them. Forward scroll (negative y) hides the header at once. Backward scroll must first build up
 * past revealThresholdPx before the header slides back. The layout must report the measured height
 * through onNaturalHeightMeasured so that offsets stay within [-height, 0].
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

/** Colapsa al desplazar hacia abajo en el grid; desliza para hacer volver al hacer scroll hacia arriba. */
internal class CollapsibleCatalogHeaderState(
    private val revealThresholdPx: Float,
) {
    /** Altura natural del encabezado (px); 0 hasta medir el primer layout. */
    var naturalHeightPx by mutableFloatStateOf(0f)
        private set

    /** Desplazamiento del encabezado: 0 = visible completo, `-naturalHeightPx` = oculto. */
    var offsetPx by mutableFloatStateOf(0f)
        private set

    /**
     * Backward scroll gathered since the last forward scroll. Once it passes the threshold it is
     * held at the threshold, so any further drag reveals the header continuously.
     */
    private var pendingUpwardPx = 0f

    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            when {
                available.y < 0f -> {
                    pendingUpwardPx = 0f
                    offsetPx = (offsetPx + available.y).coerceIn(-naturalHeightPx, 0f)
                }
                available.y > 0f -> {
                    pendingUpwardPx += available.y
                    if (pendingUpwardPx > revealThresholdPx) {
                        // Only the amount past the threshold moves the header, and it is scaled by
                        // HEADER_REVEAL_AMPLIFICATION; for example, with a threshold of 20 and a
                        // pending value of 30, a 10px excess is amplified.
                        offsetPx = (offsetPx + (pendingUpwardPx - revealThresholdPx) * HEADER_REVEAL_AMPLIFICATION)
                            .coerceIn(-naturalHeightPx, 0f)
                        pendingUpwardPx = revealThresholdPx
                    }
                }
            }
            // Nothing is consumed, so the grid still scrolls by the full delta.
            return Offset.Zero
        }
    }

    fun onNaturalHeightMeasured(heightPx: Int) {
        naturalHeightPx = heightPx.toFloat()
        // Re-clamps the offset because an earlier offset may lie beyond a smaller new height.
        offsetPx = offsetPx.coerceIn(-naturalHeightPx, 0f)
    }

    fun revealFully() {
        offsetPx = 0f
        pendingUpwardPx = 0f
    }
}
