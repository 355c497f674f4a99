package com.rallavik.credix.testing

import com.rallavik.credix.CredixApp
import com.rallavik.credix.stubs.server.StandInServer

/**
 * One stand-in API server per JVM (per Robolectric sandbox, whose classes keep this object),
 * started on first use. [start] also points the app's base-URL setting at it; it must run before
 * Robolectric creates CredixApp, which is why [CredixUiTest] calls it from @BeforeClass.
 */
object TestServer {
    private var baseUrl: String? = null

    /**
     * The first read starts the server and sets baseUrl as a side effect; later reads reuse it.
     */
    val server: StandInServer by lazy { StandInServer().also { baseUrl = it.start() } }

    fun start(): StandInServer {
        // Reading server first triggers the lazy start that sets baseUrl, so the !! below cannot
        // fail.
        val s = server
        System.setProperty(BASE_URL_PROPERTY, baseUrl!!)
        return s
    }

    /** The property [CredixApp.apiBaseUrl] reads. */
    const val BASE_URL_PROPERTY = "credix.api.baseUrl"
}
