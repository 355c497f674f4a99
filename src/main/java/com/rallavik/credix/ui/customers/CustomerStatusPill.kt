package com.rallavik.credix.ui.customers

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so only this file can build a pill from these four display values.
 */
private data class CustomerStatusPill(
    val label: String,
    val containerColor: Color,
    val contentColor: Color,
    val icon: ImageVector,
)
