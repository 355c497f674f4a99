/*
 * Groups three status colors into one value, each with a matching on-color field.
 */
package com.rallavik.credix.ui.theme

import androidx.compose.ui.graphics.Color

data class CredixStatusColors(
    val current: Color,
    val onCurrent: Color,
    val dueSoon: Color,
    val onDueSoon: Color,
    val overdue: Color,
    val onOverdue: Color,
)
