/*
 * Builds the callbacks for the product form's gallery section and hands them to GaleriaSection
 * along with the state. The image and video pickers first mark an expected exit on the app's
 * bloqueoManager and then start their launcher with a MIME filter. Confirming or discarding staged
 * media and deleting media go straight to view model methods. tomarFotoGaleria is passed through
 * unchanged.
 */
package com.rallavik.credix.ui.admin

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rallavik.credix.CredixApp
import com.rallavik.credix.viewmodel.admin.ProductAdminUiState
import com.rallavik.credix.viewmodel.admin.ProductAdminViewModel

/**
 * Each launcher takes a MIME pattern and yields a nullable Uri, so the picked file reaches the
 * callback it was registered with, not this function.
 */
@Composable
internal fun ProductFormMediaSection(
    state: ProductAdminUiState,
    tomarFotoGaleria: () -> Unit,
    app: CredixApp,
    elegirImagenGaleriaLauncher: ManagedActivityResultLauncher<String, Uri?>,
    elegirVideoGaleriaLauncher: ManagedActivityResultLauncher<String, Uri?>,
    viewModel: ProductAdminViewModel,
) {
    // Keying on app and the launcher rebuilds the lambda whenever either changes, so it never
    // holds a stale launcher.
    val elegirImagenGaleria: () -> Unit = remember(app, elegirImagenGaleriaLauncher) {
        {
            // Leaving the app for the picker must not trigger the lock screen.
            app.bloqueoManager.marcarSalidaEsperada()
            // This launch comes after the exit is marked, so the mark is set before the picker
            // takes the foreground.
            elegirImagenGaleriaLauncher.launch("image/*")
        }
    }
    val elegirVideoGaleria: () -> Unit = remember(app, elegirVideoGaleriaLauncher) {
        {
            app.bloqueoManager.marcarSalidaEsperada()
            elegirVideoGaleriaLauncher.launch("video/*")
        }
    }
    // Confirming and discarding take no arguments because both act on media the view model has
    // already staged.
    val confirmarSubida = remember(viewModel) { viewModel::confirmUploadStagedMedia }
    val descartarPreviewSubida = remember(viewModel) { viewModel::discardStagedMedia }
    // deleteMedia takes the media id as a Long.
    val eliminarMedia = remember(viewModel) { viewModel::deleteMedia }
    GaleriaSection(
        state = state,
        tomarFotoGaleria = tomarFotoGaleria,
        elegirImagenGaleria = elegirImagenGaleria,
        elegirVideoGaleria = elegirVideoGaleria,
        confirmarSubida = confirmarSubida,
        descartarPreviewSubida = descartarPreviewSubida,
        eliminarMedia = eliminarMedia,
    )
}
