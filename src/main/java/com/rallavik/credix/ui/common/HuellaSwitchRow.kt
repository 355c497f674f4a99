/*
 * Renders a fingerprint-login switch row, and shows nothing when the gateway reports the device is
 * not ready. The switch position comes from the gateway's activa flow, not from local state.
 * Toggling launches a coroutine that either deactivates, or reads the stored refresh token and
 * calls activar, turning each result into an optional error line below the row.
 */
package com.rallavik.credix.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.repository.HuellaResultado
import com.rallavik.credix.huella.HuellaBiometricGateway
import com.rallavik.credix.ui.theme.CredixTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Fila del switch para entrar con huella. Si el teléfono no tiene soporte de huella
 * (ver [HuellaBiometricGateway.dispositivoListo]), no se muestra nada. El switch lee
 * su estado en vivo desde [HuellaBiometricGateway.activa].
 */
@Composable
fun HuellaSwitchRow(
    app: CredixApp,
    modifier: Modifier = Modifier,
) {
    // The cast requires a FragmentActivity host; any other context type throws ClassCastException.
    val activity = LocalContext.current as FragmentActivity
    // Keyed on the activity, so the gateway is rebuilt only when the activity changes, not on
    // every recomposition.
    val gateway = remember(activity) { HuellaBiometricGateway(activity, app.huellaStore) }
    if (!gateway.dispositivoListo()) return

    // Shows off until the flow's first emission, even if fingerprint login is already active.
    val activa by gateway.activa.collectAsStateWithLifecycle(initialValue = false)
    var cargando by remember { mutableStateOf(false) }
    var mensaje by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Turning off skips the loading flag. Turning on sets cargando, which disables the switch
    // until activation finishes.
    fun onToggle(encender: Boolean) {
        scope.launch {
            if (!encender) {
                gateway.desactivar()
                mensaje = null
            } else {
                cargando = true
                mensaje = null
                // Takes only the first emitted token. A null or blank token ends activation with a
                // generic message and re-enables the switch.
                val token = app.tokenStore.refreshToken.first()
                if (token.isNullOrBlank()) {
                    mensaje = "No se pudo activar la huella. Intenta de nuevo."
                    cargando = false
                    return@launch
                }
                // Exito and Cancelado show no message, since the switch already follows activa.
                // ClaveInvalidada and Error put a message below the row.
                when (val resultado = gateway.activar(token)) {
                    is HuellaResultado.Exito -> Unit
                    HuellaResultado.Cancelado -> Unit
                    HuellaResultado.ClaveInvalidada ->
                        mensaje = "Cambiaron las huellas del teléfono. Intenta de nuevo."
                    is HuellaResultado.Error -> mensaje = resultado.mensaje
                }
                cargando = false
            }
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(
                checked = activa,
                onCheckedChange = ::onToggle,
                enabled = !cargando,
            )
            EtiquetaConAyuda(
                titulo = "Entrar con tu huella",
                ayuda = "Tu contraseña sigue funcionando igual — esto es solo un atajo para no escribirla cada vez.",
                modifier = Modifier.padding(start = 12.dp),
            )
        }
        // Shown only while a message is set, in the vencido color.
        mensaje?.let {
            Text(
                text = it,
                modifier = Modifier.padding(top = 4.dp),
                color = CredixTheme.vencido,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
