/*
 * Hides the HuellaOfrecer dialog at once and records the offer as made in a coroutine. The class
 * wraps this so it can be passed where a () -> Unit is expected.
 */
package com.rallavik.credix.ui.nav

import androidx.compose.runtime.MutableState
import com.rallavik.credix.CredixApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HuellaOfrecerDialogClose(
    private val scope: CoroutineScope,
    private val mostrar: MutableState<Boolean>,
    private val app: CredixApp,
) : () -> Unit {
    override fun invoke() {
        huellaOfrecerDialogCerrar(scope, mostrar, app)
    }
}

internal fun huellaOfrecerDialogCerrar(scope: CoroutineScope, mostrar: MutableState<Boolean>, app: CredixApp) {
    // The flag is cleared before launching, so the dialog hides even if marcarOfrecida suspends or
    // fails.
    mostrar.value = false
    scope.launch { app.huellaStore.marcarOfrecida() }
}
