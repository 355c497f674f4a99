/*
 * Fills the rejection confirmation button's row with a small spinner while the rejection is being
 * processed, or with the confirm-rejection label otherwise.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.RejectButtonContent(isProcessing: Boolean) {
    if (isProcessing) {
        CircularProgressIndicator(Modifier.size(18.dp))
    } else {
        Text("Confirmar rechazo")
    }
}
