package com.rallavik.credix.data.network

import com.rallavik.credix.data.local.TokenStore
import com.rallavik.credix.data.network.dto.RefreshRequestDto
import com.rallavik.credix.data.network.dto.RefreshResponseDto
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Pone `Authorization: Bearer <access token>` en cada petición al servidor de [baseUrl] (API e
 * imágenes). Ante un 401 con código TOKEN_EXPIRED renueva el token una vez con POST auth/refresh
 * (por [rawClient], sin este interceptor), lo guarda y repite la petición; si la renovación es
 * rechazada borra la sesión, y la app vuelve al login.
 */
class AuthInterceptor(
    private val tokenStore: TokenStore,
    private val rawClient: OkHttpClient,
    private val baseUrl: HttpUrl,
    private val json: Json,
) : Interceptor {

    /** Serializa las renovaciones: varios 401 a la vez renuevan una sola vez. */
    private val renovacion = Any()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!esDelServidor(request)) return chain.proceed(request)

        val token = tokenActual()
        val response = chain.proceed(request.conToken(token))
        if (response.code != 401 || !esTokenExpirado(response)) return response

        val nuevo = synchronized(renovacion) {
            // Another request may have refreshed while this one waited.
            tokenActual().takeIf { it != null && it != token } ?: renovar()
        } ?: return response
        response.close()
        return chain.proceed(request.conToken(nuevo))
    }

    /** Same scheme, host and port as the API: images served by it get the token too. */
    private fun esDelServidor(request: Request): Boolean =
        request.url.scheme == baseUrl.scheme && request.url.host == baseUrl.host &&
            request.url.port == baseUrl.port

    private fun tokenActual(): String? = runBlocking { tokenStore.accessToken.first() }

    private fun Request.conToken(token: String?): Request =
        if (token.isNullOrBlank()) this
        else newBuilder().header("Authorization", "Bearer $token").build()

    private fun esTokenExpirado(response: Response): Boolean =
        ApiError.fromResponseBody(json, response.code, response.peekBody(MAX_CUERPO_ERROR).string()) is
            ApiError.TokenExpired

    /**
     * POST auth/refresh with the stored refresh token. Returns the new access token, or null
     * after clearing the session when there is no refresh token or the server refuses it.
     * A transport failure is thrown as is and leaves the session alone.
     */
    private fun renovar(): String? {
        val refreshToken = runBlocking { tokenStore.refreshToken.first() }
        if (refreshToken.isNullOrBlank()) {
            runBlocking { tokenStore.clear() }
            return null
        }
        // addPathSegments keeps the base's last segment ("v1") whether or not the base ends in '/'.
        val url = baseUrl.newBuilder().addPathSegments("auth/refresh").build()
        val cuerpo = json.encodeToString(RefreshRequestDto.serializer(), RefreshRequestDto(refreshToken))
        val peticion = Request.Builder()
            .url(url)
            .post(cuerpo.toRequestBody("application/json".toMediaType()))
            .build()
        val nuevo = rawClient.newCall(peticion).execute().use { respuesta ->
            val texto = respuesta.body?.string()
            if (!respuesta.isSuccessful || texto == null) null
            else runCatching { json.decodeFromString(RefreshResponseDto.serializer(), texto).accessToken }
                .getOrNull()
        }
        runBlocking { if (nuevo != null) tokenStore.updateAccessToken(nuevo) else tokenStore.clear() }
        return nuevo
    }

    private companion object {
        const val MAX_CUERPO_ERROR = 64L * 1024
    }
}
