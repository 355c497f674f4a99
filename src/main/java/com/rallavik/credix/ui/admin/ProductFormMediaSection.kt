package com.rallavik.credix.ui.admin

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.rallavik.credix.CredixApp
import com.rallavik.credix.viewmodel.admin.ProductAdminUiState
import com.rallavik.credix.viewmodel.admin.ProductAdminViewModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/**
 * Media part of the product form: builds the pick, confirm, discard and delete callbacks and hands
 * them to GaleriaSection.
 */
private class ProductFormMediaSection(
    private val state: ProductAdminUiState,
    private val tomarFotoGaleria: Function0<Unit>,
    private val app: CredixApp,
    private val elegirImagenGaleriaLauncher: ManagedActivityResultLauncher<String?, Uri?>,
    private val elegirVideoGaleriaLauncher: ManagedActivityResultLauncher<String?, Uri?>,
    private val viewModel: ProductAdminViewModel,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        if (changed and 3 != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(469690612, changed, -1, "com.rallavik.credix.ui.admin.ProductForm.<anonymous>.<anonymous> (ProductAdminScreen.kt:413)")
            }
            val state = state
            val tomarFotoGaleria = tomarFotoGaleria
            composer.startReplaceGroup(-704503728)
            // The image picker callback is rebuilt when either the app or its launcher instance
            // changes, since both are captured.
            val invalidImage = composer.changedInstance(app) or composer.changedInstance(elegirImagenGaleriaLauncher)
            // Copied into locals so the lambda captures these values, not the enclosing object.
            val imageApp = app
            val imageLauncher = elegirImagenGaleriaLauncher
            var rememberedImage = composer.rememberedValue()
            if (invalidImage || rememberedImage == Composer.Companion.Empty) {
                rememberedImage = {
                    // Leaving the app for the picker must not trigger the lock screen.
                    imageApp.bloqueoManager.marcarSalidaEsperada()
                    imageLauncher.launch(input = "image/*")
                }
                composer.updateRememberedValue(rememberedImage)
            }
            val elegirImagenGaleria = rememberedImage as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(-704496913)
            // Same rebuild rule as the image picker, keyed on the video launcher.
            val invalidVideo = composer.changedInstance(app) or composer.changedInstance(elegirVideoGaleriaLauncher)
            val videoApp = app
            val videoLauncher = elegirVideoGaleriaLauncher
            var rememberedVideo = composer.rememberedValue()
            if (invalidVideo || rememberedVideo == Composer.Companion.Empty) {
                rememberedVideo = {
                    videoApp.bloqueoManager.marcarSalidaEsperada()
                    videoLauncher.launch(input = "video/*")
                }
                composer.updateRememberedValue(rememberedVideo)
            }
            val elegirVideoGaleria = rememberedVideo as Function0<Unit>
            composer.endReplaceGroup()
            val confirmViewModel = viewModel
            composer.startReplaceGroup(-704490136)
            // Confirming and discarding staged media depend only on the view model, so each is
            // remembered per instance.
            val invalidConfirm = composer.changedInstance(confirmViewModel)
            var rememberedConfirm = composer.rememberedValue()
            if (invalidConfirm || rememberedConfirm == Composer.Companion.Empty) {
                rememberedConfirm = confirmViewModel::confirmUploadStagedMedia
                composer.updateRememberedValue(rememberedConfirm)
            }
            val confirmarSubida = rememberedConfirm as Function0<Unit>
            composer.endReplaceGroup()
            val discardViewModel = viewModel
            composer.startReplaceGroup(-704487742)
            val invalidDiscard = composer.changedInstance(discardViewModel)
            var rememberedDiscard = composer.rememberedValue()
            if (invalidDiscard || rememberedDiscard == Composer.Companion.Empty) {
                rememberedDiscard = discardViewModel::discardStagedMedia
                composer.updateRememberedValue(rememberedDiscard)
            }
            composer.endReplaceGroup()
            val deleteViewModel = viewModel
            composer.startReplaceGroup(-704485573)
            val invalidDelete = composer.changedInstance(deleteViewModel)
            var rememberedDelete = composer.rememberedValue()
            if (invalidDelete || rememberedDelete == Composer.Companion.Empty) {
                // deleteMedia takes the media id as a Long, matching the Function1 cast below.
                rememberedDelete = deleteViewModel::deleteMedia
                composer.updateRememberedValue(rememberedDelete)
            }
            composer.endReplaceGroup()
            GaleriaSection(
                state = state,
                tomarFotoGaleria = tomarFotoGaleria,
                elegirImagenGaleria = elegirImagenGaleria,
                elegirVideoGaleria = elegirVideoGaleria,
                confirmarSubida = confirmarSubida,
                descartarPreviewSubida = rememberedDiscard as Function0<Unit>,
                eliminarMedia = rememberedDelete as Function1<Long, Unit>,
                composer = composer,
                changed = ProductAdminUiState.`$stable`,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
