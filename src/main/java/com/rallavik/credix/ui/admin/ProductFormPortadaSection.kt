/*
 * Connects the product form's cover section to the image picker, passing the camera callback
 * through unchanged.
 */
package com.rallavik.credix.ui.admin

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rallavik.credix.CredixApp
import com.rallavik.credix.viewmodel.admin.ProductAdminUiState

@Composable
fun ProductFormPortadaSection(
    state: ProductAdminUiState,
    tomarFotoPortada: () -> Unit,
    app: CredixApp,
    elegirPortadaLauncher: ManagedActivityResultLauncher<String, Uri?>
) {
    // Keyed on app and launcher, so the same lambda is kept across recompositions and rebuilt only
    // when either changes.
    val onElegirPortada: () -> Unit = remember(app, elegirPortadaLauncher) {
        {
            // Called before launching, so the expected exit is recorded before the picker activity
            // opens.
            app.bloqueoManager.marcarSalidaEsperada()
            elegirPortadaLauncher.launch("image/*")
        }
    }
    PortadaSection(
        state = state,
        tomarFotoPortada = tomarFotoPortada,
        elegirPortada = onElegirPortada
    )
}
