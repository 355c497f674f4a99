package com.rallavik.credix.data.local

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Sesión guardada en el dispositivo (SharedPreferences privadas de la app): tokens, rol e
 * identificador del último login. Los flujos emiten el valor guardado y cada cambio hecho por
 * esta instancia.
 */
class TokenStore(context: Context) {

    private val prefs = context.getSharedPreferences(ARCHIVO, Context.MODE_PRIVATE)

    private val _accessToken = MutableStateFlow(prefs.getString(ACCESS_TOKEN, null))
    private val _refreshToken = MutableStateFlow(prefs.getString(REFRESH_TOKEN, null))
    private val _role = MutableStateFlow(prefs.getString(ROLE, null))

    val accessToken: Flow<String?> = _accessToken.asStateFlow()
    val refreshToken: Flow<String?> = _refreshToken.asStateFlow()
    val role: Flow<String?> = _role.asStateFlow()

    /** Guarda la sesión completa; un [identifier] null conserva el identificador guardado. */
    suspend fun saveSession(
        accessToken: String,
        refreshToken: String,
        role: String,
        identifier: String? = null,
    ) {
        guardar {
            putString(ACCESS_TOKEN, accessToken)
            putString(REFRESH_TOKEN, refreshToken)
            putString(ROLE, role)
            if (identifier != null) putString(IDENTIFIER, identifier)
        }
        _accessToken.value = accessToken
        _refreshToken.value = refreshToken
        _role.value = role
    }

    /** Reemplaza solo el token de acceso (tras un refresh). */
    suspend fun updateAccessToken(accessToken: String) {
        guardar { putString(ACCESS_TOKEN, accessToken) }
        _accessToken.value = accessToken
    }

    suspend fun identifierOnce(): String? = prefs.getString(IDENTIFIER, null)

    /** Borra toda la sesión; la app vuelve al login. */
    suspend fun clear() {
        guardar { clear() }
        _accessToken.value = null
        _refreshToken.value = null
        _role.value = null
    }

    private suspend fun guardar(cambios: SharedPreferences.Editor.() -> Unit) {
        withContext(Dispatchers.IO) { prefs.edit().apply(cambios).commit() }
    }

    private companion object {
        const val ARCHIVO = "credix_sesion"
        const val ACCESS_TOKEN = "access_token"
        const val REFRESH_TOKEN = "refresh_token"
        const val ROLE = "role"
        const val IDENTIFIER = "identifier"
    }
}
