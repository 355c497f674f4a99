package com.rallavik.credix

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.rallavik.credix.bloqueo.BloqueoManager
import com.rallavik.credix.data.local.HuellaTokenStore
import com.rallavik.credix.data.local.TokenStore
import com.rallavik.credix.data.network.AuthInterceptor
import com.rallavik.credix.data.network.NetworkModule
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * Application que además provee el [ImageLoader] de Coil: usa el mismo
 * [AuthInterceptor] que la red, para que las imágenes autenticadas viajen
 * con el mismo encabezado.
 */
class CredixApp : Application(), ImageLoaderFactory {

    /**
     * Set in onCreate. Because these are lateinit, reading any of them before onCreate has run
     * throws.
     */
    lateinit var tokenStore: TokenStore
        private set

    lateinit var huellaStore: HuellaTokenStore
        private set

    /** Instancia única del bloqueo por tiempo en 2º plano, compartida por la app. */
    lateinit var bloqueoManager: BloqueoManager
        private set

    lateinit var network: NetworkModule
        private set

    override fun onCreate() {
        super.onCreate()
        tokenStore = TokenStore(applicationContext)
        huellaStore = HuellaTokenStore(applicationContext)
        bloqueoManager = BloqueoManager()
        network = NetworkModule(
            tokenStore = tokenStore,
            baseUrl = apiBaseUrl,
            usarInterceptorsMock = false,
        )
    }

    /**
     * This reads tokenStore and network, so it works only after onCreate has initialized them.
     */
    override fun newImageLoader(): ImageLoader {
        // The interceptor gets its own plain OkHttpClient as rawClient, separate from the image
        // client built below.
        val authInterceptor = AuthInterceptor(
            tokenStore = tokenStore,
            rawClient = OkHttpClient(),
            baseUrl = apiBaseUrl.toHttpUrl(),
            json = network.json,
        )
        // Image requests pass through authInterceptor, so they get the same auth handling as API
        // calls to the same base URL.
        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .build()
        return ImageLoader.Builder(this)
            .okHttpClient(client)
            .build()
    }

    companion object {
        /**
         * Base de la API (y de sus imágenes). La propiedad del sistema `credix.api.baseUrl` la
         * cambia: el arranque local y las pruebas apuntan al servidor de este equipo.
         */
        val apiBaseUrl: String
            get() = System.getProperty("credix.api.baseUrl") ?: "https://api.example/api/v1"
    }
}
