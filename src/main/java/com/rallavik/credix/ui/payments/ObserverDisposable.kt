/*
 * Returned from a DisposableEffect, it removes the given observer from the owner's lifecycle when
 * the effect leaves composition or restarts.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
