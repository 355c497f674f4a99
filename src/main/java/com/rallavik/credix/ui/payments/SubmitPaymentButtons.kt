/*
 * Lays out two equal-width buttons for the receipt image. The first hands its click straight to
 * the caller's tomarFoto. The second notifies app.bloqueoManager and then starts galleryLauncher.
 */
package com.rallavik.credix.ui.payments

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallavik.credix.CredixApp

/**
 * Composable row of photo and gallery buttons for the receipt.
 */
@Composable
internal fun SubmitPaymentButtons(
    tomarFoto: () -> Unit,
    app: CredixApp,
    galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) {
    // Both children use weight(1f), so they split the row width equally after the 12 dp gap.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            12.dp
        )
    ) {
        OutlinedButton(
            onClick = tomarFoto,
            modifier = Modifier.weight(
                1f
            )
        ) { Text("Tomar foto") }
        // Avisa de la salida esperada antes de abrir la galería.
        val onPick = remember(app, galleryLauncher) {
            {
                // This lambda is rebuilt only when app or galleryLauncher changes, since both are
                // the remember keys.
                app.bloqueoManager.marcarSalidaEsperada()
                galleryLauncher.launch("image/*")
            }
        }
        OutlinedButton(
            onClick = onPick,
            modifier = Modifier.weight(
                1f
            )
        ) { Text("Subir foto") }
    }
}
