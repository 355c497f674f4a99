/*
 * Fills a button row with a small spinner while an approval is being processed, or with the
 * approval label otherwise.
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
internal fun RowScope.ApproveButtonContent(isProcessing: Boolean) {
    if (isProcessing) {
        // The fixed 18dp size keeps the spinner smaller than its default size inside the button.
        CircularProgressIndicator(Modifier.size(18.dp))
    } else {
        Text("Aprobar")
    }
}
