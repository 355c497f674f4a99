/*
 * Draws a full-width "Seguir comprando" text button for a lazy list that only calls onBack when
 * tapped.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Declared on LazyItemScope, so it can only be called from inside an item block of a lazy list.
 */
@Composable
internal fun LazyItemScope.CartBackButton(onBack: () -> Unit) {
    // Full-width click area with 4 dp top padding.
    TextButton(
        onClick = onBack,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp)
    ) { Text("Seguir comprando") }
}
