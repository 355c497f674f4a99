package com.rallavik.credix.ui.customers

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The four display values of a customer's status pill (CustomerPickerScreen builds them).
 */
internal data class CustomerStatusPill(
    val label: String,
    val containerColor: Color,
    val contentColor: Color,
    val icon: ImageVector,
)
