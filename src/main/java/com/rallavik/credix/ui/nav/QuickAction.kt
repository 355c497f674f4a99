/*
 * Holds one shortcut entry: its navigation route, label, description and icon.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

internal data class QuickAction(
    val route: String,
    val label: String,
    val descripcion: String,
    val icon: ImageVector,
)
