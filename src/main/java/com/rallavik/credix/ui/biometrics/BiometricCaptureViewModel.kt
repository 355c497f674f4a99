package com.rallavik.credix.ui.biometrics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.rallavik.credix.camera.BiometricAngle
import com.rallavik.credix.camera.FacePose
import com.rallavik.credix.camera.PoseCheck
import com.rallavik.credix.camera.PoseEvaluator
import com.rallavik.credix.camera.PoseStabilityTracker
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.dto.BiometricCaptureResponseDto
import com.rallavik.credix.data.repository.BiometricsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Flujo de captura biométrica independiente de la cámara: evalúa poses,
 * las estabiliza con [PoseStabilityTracker] y sube cada ángulo en el orden
 * de [BiometricAngle.CAPTURE_ORDER].
 *
 * [onPoseDetected] recibe además un `takePhoto` opcional; si se pasa, la
 * captura se dispara sola en cuanto la pose queda estable.
 *
 * Para `wrong_pose` la copy prioriza el `expected_range` que devuelve la API.
 */
class BiometricCaptureViewModel(
    private val customerId: Long,
    private val repository: BiometricsRepository,
    private val voiceGuide: VoiceGuide,
) : ViewModel() {

    private val stabilityTracker = PoseStabilityTracker()
    private val _state = MutableStateFlow(BiometricCaptureUiState())
    val state: StateFlow<BiometricCaptureUiState> = _state.asStateFlow()

    fun onPermissionResult(granted: Boolean, canAskAgain: Boolean) {
        _state.update {
            it.copy(
                permission = when {
                    granted -> CameraPermissionState.Granted
                    canAskAgain -> CameraPermissionState.DeniedCanAskAgain
                    else -> CameraPermissionState.DeniedPermanently
                },
            )
        }
    }

    /**
     * Lo llama la capa de cámara con cada pose medida (o `null` sin rostro).
     * Evalúa, alimenta al estabilizador y recalcula `shutterEnabled`. Con
     * `takePhoto` no-nulo también dispara la captura+upload automática.
     * Se ignora mientras se captura, se sube o ya se completó.
     */
    fun onPoseDetected(
        pose: FacePose?,
        takePhoto: (suspend () -> Result<ByteArray>)? = null,
    ) {
        // Read once so the busy check, pose evaluation and stabilizer all see the same snapshot of
        // the state.
        val current = _state.value
        // Frames that arrive while a photo is being taken, uploaded or after completion must not
        // touch the stabilizer or the shutter.
        if (current.isCapturing || current.isUploading || current.isComplete) return

        val check = PoseEvaluator.evaluate(pose, current.currentAngle)
        // The stabilizer is fed every frame, in range or not, so an out-of-range frame can break a
        // streak it is building.
        val shutterEnabled = stabilityTracker.onFrame(
            check is PoseCheck.InRange,
            System.currentTimeMillis(),
        )
        _state.update {
            it.copy(
                lastPoseCheck = check,
                // Sin pose se conserva el último yaw medido.
                lastMeasuredYaw = pose?.yawDegrees ?: it.lastMeasuredYaw,
                shutterEnabled = shutterEnabled,
            )
        }
        // Reads the state after the update so the voice clip matches the pose just evaluated.
        updateVoiceGuidance(_state.value)

        // Auto-capture goes through captureCurrentAngle, which repeats its own guards before
        // launching.
        if (shutterEnabled && takePhoto != null) {
            captureCurrentAngle(takePhoto)
        }
    }

    /**
     * Publica lo que el asistente de voz debería estar diciendo en este
     * frame. Para "no te muevas" se usa el ángulo actual como clave, de modo
     * que el clip se diga una vez por ángulo.
     */
    private fun updateVoiceGuidance(current: BiometricCaptureUiState) {
        val clip = current.guidanceClip
        // Keying "no te muevas" by angle lets it play once per angle; every other clip has a null
        // key.
        val onceKey = if (clip == VoiceClip.NoTeMuevas) current.currentAngle else null
        viewModelScope.launch {
            voiceGuide.updateDesired(VoiceSpeechRequest(clip, onceKey))
        }
    }

    /**
     * Toma la foto vía [takePhoto] y la sube como el ángulo actual. Ignora las
     * llamadas si el disparador no está habilitado o si ya se está
     * capturando, subiendo o se completó. Tras un upload exitoso el estado
     * avanza al siguiente ángulo pendiente.
     */
    fun captureCurrentAngle(takePhoto: suspend () -> Result<ByteArray>) {
        val current = _state.value
        // Checked before launching so a second tap or frame cannot start a parallel capture.
        if (!current.shutterEnabled || current.isCapturing ||
            current.isUploading || current.isComplete
        ) return

        viewModelScope.launch {
            // Set synchronously at the start of the coroutine so later frames see isCapturing and
            // are ignored.
            _state.update { it.copy(shutterEnabled = false, isCapturing = true, errorMessage = null) }

            // Both a thrown exception and a failed Result become null, so either kind of camera
            // failure takes the same path.
            val capture = runCatching { takePhoto() }.getOrNull()?.getOrNull()
            if (capture == null) {
                // Fallo de la cámara: se reinicia el estabilizador y se muestra el error.
                stabilityTracker.reset()
                _state.update {
                    it.copy(
                        isCapturing = false,
                        shutterEnabled = false,
                        errorMessage = "No se pudo tomar la foto. Sostén la pose e intenta de nuevo.",
                    )
                }
                return@launch
            }

            _state.update { it.copy(isCapturing = false, isUploading = true) }

            // The angle is read here, before upload, and passed on so success is recorded for this
            // angle even though the state changes later.
            val angleToUpload = _state.value.currentAngle
            // With no yaw measured yet, 0 is sent.
            val yawToSend = _state.value.lastMeasuredYaw ?: 0f
            // An exception from uploadAngle is folded into a failure Result, so onFailure handles
            // thrown and returned errors alike.
            runCatching { repository.uploadAngle(customerId, angleToUpload, yawToSend, capture) }
                .getOrElse { Result.failure(it) }
                .onSuccess { response -> onUploadSuccess(angleToUpload, response) }
                .onFailure { onUploadFailure(it) }
        }
    }

    private fun onUploadSuccess(
        capturedAngle: BiometricAngle,
        response: BiometricCaptureResponseDto,
    ) {
        stabilityTracker.reset()
        val newCompletedAngles = _state.value.completedAngles + capturedAngle
        // The next angle is the first in CAPTURE_ORDER not yet completed; when all are done it is
        // null and the current angle is kept.
        val nextAngle = BiometricAngle.CAPTURE_ORDER.firstOrNull { it !in newCompletedAngles }

        _state.update {
            it.copy(
                isUploading = false,
                completedAngles = newCompletedAngles,
                currentAngle = nextAngle ?: it.currentAngle,
                errorMessage = null,
                lastPoseCheck = PoseCheck.NoFace,
                lastMeasuredYaw = null,
                isComplete = response.biometricsComplete,
            )
        }
        // Completion comes from the API response, not from having covered every angle locally.
        if (response.biometricsComplete) {
            // The "listo" clip is keyed by Unit instead of an angle, so it is keyed once for the
            // whole flow.
            voiceGuide.updateDesired(VoiceSpeechRequest(VoiceClip.Listo, Unit, true))
        }
    }

    private fun onUploadFailure(error: Throwable) {
        // Se reinicia el estabilizador para que el siguiente intento empiece de cero.
        stabilityTracker.reset()
        // WrongPose prefers the API's range message and falls back to the error's own message when
        // the detail cannot be read.
        val message = when (error) {
            is ApiError.NoFaceDetected ->
                "No se detectó un rostro. Busca mejor luz e intenta de nuevo."
            is ApiError.WrongPose ->
                wrongPoseMessage(error.detail) ?: error.message
            is ApiError -> error.message
            else -> "Ocurrió un error inesperado. Intenta de nuevo."
        }
        // The shutter stays off until the stabilizer, reset above, sees a new stable streak.
        _state.update { it.copy(isUploading = false, shutterEnabled = false, errorMessage = message) }
    }

    /**
     * Para `wrong_pose`, arma el mensaje con el `expected_range` (y el
     * `measured`, si viene) que manda la API.
     */
    private fun wrongPoseMessage(detail: JsonObject?): String? {
        // Any missing or non-numeric field returns null so the caller falls back to the generic
        // message.
        if (detail == null) return null
        val expectedRange = detail["expected_range"] ?: return null
        // expected_range is read as [min, max]; extra elements are ignored. E.g. [-10, 10] gives
        // "-10.0° a 10.0°".
        val bounds = expectedRange.jsonArray
        if (bounds.size < 2) return null
        val minDegrees = bounds[0].jsonPrimitive.floatOrNull ?: return null
        val maxDegrees = bounds[1].jsonPrimitive.floatOrNull ?: return null
        val measured = detail["measured"]?.jsonPrimitive?.floatOrNull
        val suffix = measured?.let { " (medido: ${it}°)" } ?: ""
        return "La pose no coincide con este ángulo. Rango esperado: " +
            "$minDegrees° a $maxDegrees°$suffix."
    }

    fun dismissError() {
        _state.update { it.copy(errorMessage = null) }
    }

    override fun onCleared() {
        // Libera el reproductor de voz al destruirse el ViewModel.
        voiceGuide.release()
    }

    class Factory(
        private val customerId: Long,
        private val repository: BiometricsRepository,
        private val voiceGuide: VoiceGuide,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            BiometricCaptureViewModel(customerId, repository, voiceGuide) as T
    }
}
