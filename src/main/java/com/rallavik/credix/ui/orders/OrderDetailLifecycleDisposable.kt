/*
 * Ends a Compose disposable effect by removing the stored observer from its owner's lifecycle.
 */
package com.rallavik.credix.ui.orders

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OrderDetailLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Compose calls this when the effect leaves composition or restarts, so the observer stops
        // getting lifecycle events.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
