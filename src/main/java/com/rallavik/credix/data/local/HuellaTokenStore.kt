package com.rallavik.credix.data.local

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Datos del ingreso por huella guardados en el dispositivo: si ya se ofreció activarla, y el
 * refresh token cifrado con la clave ligada a la huella (con su IV). La huella está activa
 * mientras haya un token cifrado guardado.
 */
class HuellaTokenStore(context: Context) {

    private val prefs = context.getSharedPreferences(ARCHIVO, Context.MODE_PRIVATE)

    private val _ofrecida = MutableStateFlow(prefs.getBoolean(OFRECIDA, false))
    private val _activa = MutableStateFlow(prefs.contains(TOKEN_CIFRADO))

    /** Ya se ofreció activar la huella (se ofrece una sola vez). */
    val ofrecida: Flow<Boolean> = _ofrecida.asStateFlow()

    /** Hay un token cifrado guardado: el ingreso por huella está habilitado. */
    val activa: Flow<Boolean> = _activa.asStateFlow()

    suspend fun marcarOfrecida() {
        guardar { putBoolean(OFRECIDA, true) }
        _ofrecida.value = true
    }

    /** Guarda el refresh token cifrado y el IV del cifrado. */
    suspend fun guardarTokenCifrado(cifrado: ByteArray, iv: ByteArray) {
        guardar {
            putString(TOKEN_CIFRADO, Base64.encodeToString(cifrado, Base64.NO_WRAP))
            putString(IV, Base64.encodeToString(iv, Base64.NO_WRAP))
        }
        _activa.value = true
    }

    /** El token cifrado y su IV, o null si la huella no está activa. */
    suspend fun tokenCifrado(): Pair<ByteArray, ByteArray>? {
        val cifrado = prefs.getString(TOKEN_CIFRADO, null) ?: return null
        val iv = prefs.getString(IV, null) ?: return null
        return Base64.decode(cifrado, Base64.NO_WRAP) to Base64.decode(iv, Base64.NO_WRAP)
    }

    /** Deshabilita la huella: borra el token cifrado (se conserva "ofrecida"). */
    suspend fun borrarTokenCifrado() {
        guardar { remove(TOKEN_CIFRADO).remove(IV) }
        _activa.value = false
    }

    /** Borra todo (cierre de sesión). */
    suspend fun borrarTodo() {
        guardar { clear() }
        _ofrecida.value = false
        _activa.value = false
    }

    private suspend fun guardar(cambios: SharedPreferences.Editor.() -> Unit) {
        withContext(Dispatchers.IO) { prefs.edit().apply(cambios).commit() }
    }

    private companion object {
        const val ARCHIVO = "credix_huella"
        const val OFRECIDA = "ofrecida"
        const val TOKEN_CIFRADO = "token_cifrado"
        const val IV = "iv"
    }
}
