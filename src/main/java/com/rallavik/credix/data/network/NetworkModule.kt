package com.rallavik.credix.data.network

import com.rallavik.credix.data.local.TokenStore
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Red de la app: el [Json] compartido y el [ApiService] de Retrofit sobre OkHttp con el
 * [AuthInterceptor]. [usarInterceptorsMock] queda aceptado, pero no hay interceptores mock: toda
 * llamada va al servidor de [baseUrl].
 */
class NetworkModule(
    tokenStore: TokenStore,
    baseUrl: String,
    @Suppress("UNUSED_PARAMETER") usarInterceptorsMock: Boolean,
) {
    /**
     * Unknown keys are skipped, and null properties (like defaults) are left out of request bodies:
     * in a PATCH, a null means "unchanged".
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    // Retrofit resolves the ApiService paths against the base only when it ends in '/'.
    private val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    private val client = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(tokenStore, OkHttpClient(), base.toHttpUrl(), json))
        .build()

    val api: ApiService = Retrofit.Builder()
        .baseUrl(base)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)
}
