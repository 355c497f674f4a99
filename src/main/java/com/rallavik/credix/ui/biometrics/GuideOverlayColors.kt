/*
 * Fixed palette of Compose colors for the guide overlay: a scrim, white text, and danger, warning
 * and success tones.
 */
package com.rallavik.credix.ui.biometrics

import androidx.compose.ui.graphics.Color

internal object GuideOverlayColors {
    val Scrim = Color(0xCC121212)
    val TextPrimary = Color.White
    val Danger = Color(0xFFEF5350)
    val Warning = Color(0xFFFFB74D)
    val Success = Color(0xFF66BB6A)
}
