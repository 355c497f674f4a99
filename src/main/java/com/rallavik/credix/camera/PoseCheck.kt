package com.rallavik.credix.camera

/** Resultado de validar un frame contra el ángulo de captura actual. */
sealed class PoseCheck {
    data object InRange : PoseCheck()
    data object NoFace : PoseCheck()
    /**
     * This carries the measured yaw and the angle it missed. Comparing them with the target's
     * range shows which way to correct.
     */
    data class OutOfRange(val measuredYaw: Float, val target: BiometricAngle) : PoseCheck()

    /** Rostro con los ojos cerrados. */
    data object EyesClosed : PoseCheck()

    /** Rostro demasiado lejos de la cámara. */
    data object TooFar : PoseCheck()
}
