package com.rallavik.credix.ui.payments

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rallavik.credix.CredixApp

/**
 * Composable body for the row of photo and gallery buttons, written as a Function2 that takes the
 * Composer and the changed bitmask directly.
 */
internal class SubmitPaymentButtons(
    private val tomarFoto: () -> Unit,
    private val app: CredixApp,
    private val galleryLauncher: ManagedActivityResultLauncher<String, Uri?>
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        // The body is skipped only when the low bits report no change and the composer allows
        // skipping; otherwise it recomposes in full.
        if ((changed and 3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -963519904,
                    changed,
                    -1,
                    "com.rallavik.credix.ui.payments.SubmitPaymentScreen.<anonymous>.<anonymous>.<anonymous> (SubmitPaymentScreen.kt:325)"
                )
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    12.dp
                )
            ) {
                val onTakePhoto = tomarFoto
                OutlinedButton(
                    onClick = onTakePhoto,
                    modifier = Modifier.Companion.weight(
                        1f
                    ),
                    content = `ComposableSingletons$SubmitPaymentScreenKt`.INSTANCE.`getLambda_5$app_release`()
                )
                val currentApp = app
                val launcher = galleryLauncher
                // Avisa de la salida esperada antes de abrir la galería.
                val onPick = remember(currentApp, launcher) {
                    {
                        // The expected exit is marked before the launch, so that leaving the app
                        // for the gallery is already announced when the other activity opens.
                        currentApp.bloqueoManager.marcarSalidaEsperada()
                        launcher.launch("image/*")
                    }
                }
                OutlinedButton(
                    onClick = onPick,
                    modifier = Modifier.Companion.weight(
                        1f
                    ),
                    content = `ComposableSingletons$SubmitPaymentScreenKt`.INSTANCE.`getLambda_6$app_release`()
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipping, the composer must still be moved to the end of this group to keep the
            // slot table aligned.
            composer.skipToGroupEnd()
        }
    }
}
