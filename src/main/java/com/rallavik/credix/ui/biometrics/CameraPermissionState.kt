package com.rallavik.credix.ui.biometrics

/**
 * Unknown is the state before any result from onPermissionResult arrives.
 */
enum class CameraPermissionState {
    Unknown,
    Granted,

    /** Permiso denegado, pero el sistema aún permite volver a pedirlo. */
    DeniedCanAskAgain,

    /** Permiso denegado sin poder volver a pedirlo: solo los ajustes del sistema pueden revertirlo. */
    DeniedPermanently
}
