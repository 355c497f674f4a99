/*
 * Wraps a BiometricCameraEngine as a Compose DisposableEffectResult, so ending the effect releases
 * that engine.
 */
package com.rallavik.credix.ui.biometrics

import androidx.compose.runtime.DisposableEffectResult
import com.rallavik.credix.camera.BiometricCameraEngine

internal class BiometricCameraEngineDisposer(
    private val engine: BiometricCameraEngine,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        engine.release()
    }
}
