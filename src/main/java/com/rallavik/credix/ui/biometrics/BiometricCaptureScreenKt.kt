package com.rallavik.credix.ui.biometrics

import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import com.rallavik.credix.camera.BiometricCameraEngine
import com.rallavik.credix.camera.FacePose

/**
 * Enlaza la cámara y el análisis de pose. A cada pose detectada se le pasa una función
 * `suspend` que dispara la captura en el engine.
 */
private suspend fun bindCamera(
    engine: BiometricCameraEngine,
    owner: LifecycleOwner,
    previewView: PreviewView,
    onPoseDetected: (FacePose, suspend () -> Result<ByteArray>) -> Unit,
) {
    // Each detected pose carries a fresh lambda that triggers the capture, so the receiver decides
    // when to shoot without holding a reference to the engine.
    engine.bind(owner, previewView) { pose ->
        onPoseDetected(pose) { engine.capture() }
    }
}

/**
 * This only delegates to the engine, so any failure comes back inside the Result rather than as a
 * thrown exception.
 */
private suspend fun captureResult(engine: BiometricCameraEngine): Result<ByteArray> =
    engine.capture()
