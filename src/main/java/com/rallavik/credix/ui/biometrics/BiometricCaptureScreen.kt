/*
 * Builds the face-capture screen, which hands a view model and a camera engine to each other. It
 * asks for the camera permission on first composition. Once permission is granted, it binds the
 * engine so that every detected pose reaches the view model together with a suspend function that
 * can take the photo. Everything drawn over the preview comes from the view model's state, where a
 * single `when` picks one message panel in priority order. The engine and the preview view are
 * remembered for as long as the screen stays in composition.
 */
package com.rallavik.credix.ui.biometrics

import android.Manifest
import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rallavik.credix.CredixApp
import com.rallavik.credix.camera.BiometricAngle
import com.rallavik.credix.camera.BiometricCameraEngine
import com.rallavik.credix.camera.FacePose
import com.rallavik.credix.camera.PoseCheck
import com.rallavik.credix.data.repository.BiometricsRepository

/**
 * Captura del rostro en tres ángulos (frente, derecha, izquierda). La cámara mide la pose en
 * vivo; con la pose estable la foto se toma sola y se sube. "Terminar" aparece cuando el servidor
 * da la biometría por completa.
 */
@Composable
fun BiometricCaptureScreen(customerId: Long, onBack: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext as CredixApp
    val lifecycleOwner = LocalLifecycleOwner.current
    // `viewModel` returns the instance already held by the current store owner when there is one,
    // so the factory, and the customerId it carries, only matters the first time the screen is
    // shown for that owner.
    val viewModel: BiometricCaptureViewModel = viewModel(
        factory = BiometricCaptureViewModel.Factory(
            customerId,
            BiometricsRepository(app.network.api, app.network.json),
            VoiceGuide(context.applicationContext),
        ),
    )
    // Collection pauses while the lifecycle is below STARTED, and every read of `state` below
    // makes this function recompose when the value changes.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // El engine sale del único punto configurable; se libera al salir de la composición.
    val engine = remember { BiometricCameraEngine.crear(context) }
    // The effect is keyed on the remembered engine, so it runs once per composition, and the
    // effect returns the disposer that receives the engine.
    DisposableEffect(engine) { BiometricCameraEngineDisposer(engine) }
    // Remembered so the same view instance is both the target passed to `bind` and the view
    // returned by the AndroidView factory.
    val previewView = remember { PreviewView(context) }

    // The rationale flag is read after the answer comes back, and it is false whenever the context
    // is not an Activity. This lets the view model tell a denial that can be asked again from a
    // permanent one.
    val permisoCamara = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val rationale = (context as? Activity)
            ?.let { ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.CAMERA) } == true
        viewModel.onPermissionResult(granted, rationale)
    }
    // Shared by the first request and the "Dar permiso" retry button, and the expected-exit mark
    // is always set before the dialog is launched.
    val pedirPermiso = {
        // El diálogo del permiso puede mandar la app a segundo plano: es una salida esperada.
        app.bloqueoManager.marcarSalidaEsperada()
        permisoCamara.launch(Manifest.permission.CAMERA)
    }
    // Runs once when the screen enters composition, not on recomposition; if the permission is
    // already held, the launcher reports it as granted without showing a dialog.
    LaunchedEffect(Unit) { pedirPermiso() }

    val granted = state.permission == CameraPermissionState.Granted
    // Keyed on `granted`, so the camera is bound as soon as the permission arrives, including
    // after a retry; a false value binds nothing.
    LaunchedEffect(granted) {
        if (granted) bindCamera(engine, lifecycleOwner, previewView, viewModel::onPoseDetected)
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (granted) {
            // The preview is only attached while permission is granted; otherwise the black
            // background shows through.
            AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
        }
        Column(
            modifier = Modifier.fillMaxSize().statusBarsPadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            PasosDeAngulo(state)
            // This weighted empty box takes all the spare height, pushing the message panel to the
            // bottom under the angle steps.
            Box(Modifier.weight(1f).fillMaxWidth())
            // Order decides which panel wins. For example, a completed capture hides any error,
            // and an error hides the "Tomando la foto…" spinner.
            when {
                state.isComplete -> MensajeSobreCamara(
                    "¡Listo! El rostro quedó registrado.",
                    GuideOverlayColors.Success,
                ) {
                    Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Terminar") }
                }
                state.permission == CameraPermissionState.DeniedPermanently -> MensajeSobreCamara(
                    "Sin permiso de cámara no podemos registrar el rostro. Actívalo en los ajustes del teléfono.",
                    GuideOverlayColors.Danger,
                )
                state.permission == CameraPermissionState.DeniedCanAskAgain -> MensajeSobreCamara(
                    "Necesitamos la cámara para registrar el rostro.",
                    GuideOverlayColors.Warning,
                ) {
                    Button(onClick = pedirPermiso, modifier = Modifier.fillMaxWidth()) { Text("Dar permiso") }
                }
                state.errorMessage != null -> MensajeSobreCamara(state.errorMessage!!, GuideOverlayColors.Danger) {
                    TextButton(onClick = viewModel::dismissError) { Text("Entendido") }
                }
                // Capturing takes precedence over uploading in the text when both flags are true.
                state.isCapturing || state.isUploading -> MensajeSobreCamara(
                    if (state.isCapturing) "Tomando la foto…" else "Subiendo la foto…",
                    GuideOverlayColors.TextPrimary,
                ) { CircularProgressIndicator(Modifier.size(28.dp), color = GuideOverlayColors.TextPrimary) }
                // Only reached when nothing above matched, so the live guidance and shutter show
                // only in an idle, granted state. In any other permission state no branch matches
                // and no panel is drawn.
                granted -> {
                    Guia(state)
                    Button(
                        // Disparador manual: solo con la pose estable, igual que la captura automática.
                        onClick = { viewModel.captureCurrentAngle { captureResult(engine) } },
                        enabled = state.shutterEnabled,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Tomar foto") }
                }
            }
        }
    }
}

/** Los tres ángulos con su estado: hecho, actual o pendiente. */
@Composable
private fun PasosDeAngulo(state: BiometricCaptureUiState) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Steps follow CAPTURE_ORDER. Done is checked first, so a finished angle keeps its check
        // mark even if it is still `currentAngle`.
        BiometricAngle.CAPTURE_ORDER.forEach { angle ->
            val paso = when {
                angle in state.completedAngles -> AngleStepState.Done
                // Nothing is marked as current once the whole capture is complete. For example,
                // with completed {FRONT} and current RIGHT, the steps read "✓ Frente" in the
                // success colour, "Derecha" at full opacity and "Izquierda" at half opacity.
                angle == state.currentAngle && !state.isComplete -> AngleStepState.Current
                else -> AngleStepState.Pending
            }
            // This is used as an expression without `else`, so it must cover every BiometricAngle
            // value and will not compile if another is added.
            val nombre = when (angle) {
                BiometricAngle.FRONT -> "Frente"
                BiometricAngle.RIGHT -> "Derecha"
                BiometricAngle.LEFT -> "Izquierda"
            }
            // Each step has weight 1, so the three labels share the row width equally.
            Text(
                text = if (paso == AngleStepState.Done) "✓ $nombre" else nombre,
                color = when (paso) {
                    AngleStepState.Done -> GuideOverlayColors.Success
                    AngleStepState.Current -> GuideOverlayColors.TextPrimary
                    AngleStepState.Pending -> GuideOverlayColors.TextPrimary.copy(alpha = 0.5f)
                },
                style = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .background(GuideOverlayColors.Scrim, RoundedCornerShape(12.dp))
                    .padding(vertical = 8.dp),
            )
        }
    }
}

/** Mensaje de guía de la pose actual, con la flecha hacia donde girar. */
@Composable
private fun Guia(state: BiometricCaptureUiState) {
    // Only an in-range check is green and an out-of-range check is the warning colour. Any other
    // value, including one where no usable face was seen, falls to the danger colour.
    val color = when (state.lastPoseCheck) {
        PoseCheck.InRange -> GuideOverlayColors.Success
        is PoseCheck.OutOfRange -> GuideOverlayColors.Warning
        else -> GuideOverlayColors.Danger
    }
    MensajeSobreCamara(state.guidanceMessage, color) {
        // The arrows are auto-mirrored, so they flip in right-to-left layouts, and no icon is
        // shown when there is no direction.
        when (state.guidanceDirection) {
            GuidanceDirection.Left -> Icon(Icons.AutoMirrored.Filled.ArrowBack, "Gira a tu izquierda", tint = color)
            GuidanceDirection.Right -> Icon(Icons.AutoMirrored.Filled.ArrowForward, "Gira a tu derecha", tint = color)
            null -> Unit
        }
    }
}

/**
 * Shared panel for every message: centred text in the given colour over the scrim, followed by
 * optional content such as a button or spinner, which defaults to nothing.
 */
@Composable
private fun MensajeSobreCamara(texto: String, color: Color, extra: @Composable () -> Unit = {}) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(GuideOverlayColors.Scrim, RoundedCornerShape(16.dp))
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(texto, color = color, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        extra()
    }
}

/**
 * Enlaza la cámara y el análisis de pose. A cada pose detectada se le pasa una función
 * `suspend` que dispara la captura en el engine.
 */
private suspend fun bindCamera(
    engine: BiometricCameraEngine,
    owner: LifecycleOwner,
    previewView: PreviewView,
    onPoseDetected: (FacePose?, suspend () -> Result<ByteArray>) -> Unit,
) {
    // Each pose is forwarded with a lambda that calls `engine.capture()`, so the view model
    // decides when, or whether, a photo is taken. The pose may be null.
    engine.bind(owner, previewView) { pose ->
        onPoseDetected(pose) { engine.capture() }
    }
}

/**
 * Used by the manual shutter, so manual and automatic photos both come from the same
 * `engine.capture()` call.
 */
private suspend fun captureResult(engine: BiometricCameraEngine): Result<ByteArray> =
    engine.capture()
