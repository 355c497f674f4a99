/*
 * Returns a row-scoped button label that shows the give-back-access text when activating and the
 * remove-access text otherwise.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun accessButtonLabel(activating: Boolean): @Composable RowScope.() -> Unit = {
    Text(if (activating) "Devolver acceso" else "Quitar acceso")
}
