package com.rallavik.credix.ui.biometrics

import com.rallavik.credix.camera.BiometricAngle
import com.rallavik.credix.camera.PoseCheck

/**
 * Estado completo de la pantalla de captura de rostro. La pose se mide en vivo sobre el
 * ángulo en [currentAngle].
 */
data class BiometricCaptureUiState(
    val permission: CameraPermissionState = CameraPermissionState.Unknown,
    /** Ángulo que se está capturando ahora. */
    val currentAngle: BiometricAngle = BiometricAngle.FRONT,
    /** Ángulos ya capturados. */
    val completedAngles: Set<BiometricAngle> = emptySet(),
    /** Último resultado de la medición de pose en vivo (alimenta las guías). */
    val lastPoseCheck: PoseCheck = PoseCheck.NoFace,
    /** Último yaw medido (grados). */
    val lastMeasuredYaw: Float? = null,
    /** Habilita el disparador. */
    val shutterEnabled: Boolean = false,
    /** `true` mientras se captura la imagen. */
    val isCapturing: Boolean = false,
    /** `true` mientras se sube la captura. */
    val isUploading: Boolean = false,
    val errorMessage: String? = null,
    /** `true` cuando la captura está completa. */
    val isComplete: Boolean = false,
) {
    /** Mensaje de guía a mostrar en pantalla. */
    val guidanceMessage: String get() = guidanceFor(currentAngle, lastPoseCheck).message

    /** Clip pregrabado que acompaña a [guidanceMessage]. */
    val guidanceClip: VoiceClip get() = guidanceFor(currentAngle, lastPoseCheck).clip

    /** Dirección de guía, o `null` si la pose no está fuera de rango. */
    val guidanceDirection: GuidanceDirection?
        get() = (lastPoseCheck as? PoseCheck.OutOfRange)?.let(::directionFor)
}
