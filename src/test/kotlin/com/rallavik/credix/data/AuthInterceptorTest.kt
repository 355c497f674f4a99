/*
 * Checks token refresh against a MockWebServer. setUp stores a session with access token "viejo"
 * and refresh token "refresco", then builds the user repository on a NetworkModule with mock
 * interceptors off. Each test enqueues replies in the order the client must request them: the
 * first call, the refresh, then the retry. The recorded requests are then read back in that order,
 * and the TokenStore is checked afterwards.
 */
package com.rallavik.credix.data

import com.rallavik.credix.data.local.TokenStore
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.NetworkModule
import com.rallavik.credix.data.repository.UserRepositoryImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An expired access token is refreshed once and the call retried; a refused refresh ends the session. */
@RunWith(RobolectricTestRunner::class)
class AuthInterceptorTest {

    private val server = MockWebServer()
    private lateinit var tokenStore: TokenStore
    private lateinit var users: UserRepositoryImpl

    /**
     * Shared 401 with code TOKEN_EXPIRED; both tests start with it, so the first /auth/me fails
     * and sets off the refresh.
     */
    private val expirado = MockResponse().setResponseCode(401)
        .setBody("""{"error":{"code":"TOKEN_EXPIRED","message":"La sesión expiró"}}""")

    @Before
    fun setUp() = runBlocking {
        server.start()
        tokenStore = TokenStore(RuntimeEnvironment.getApplication())
        // Role and identifier are both "admin"; refusedRefreshClearsTheSession checks that the
        // role is cleared as well.
        tokenStore.saveSession("viejo", "refresco", "admin", "admin")
        val network = NetworkModule(tokenStore, server.url("/api/v1").toString(), usarInterceptorsMock = false)
        users = UserRepositoryImpl(network.api, network.json)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() = runBlocking {
        server.enqueue(expirado)
        // The refresh reply carries only a new access token and no refresh token.
        server.enqueue(MockResponse().setBody("""{"access_token":"nuevo","expires_in":900}"""))
        server.enqueue(MockResponse().setBody("""{"id":1,"full_name":"Ana Admin","role":"admin"}"""))

        val user = users.getCurrentUser().getOrThrow()

        assertEquals("Ana Admin", user.fullName)
        val primera = server.takeRequest()
        assertEquals("/api/v1/auth/me", primera.path)
        assertEquals("Bearer viejo", primera.getHeader("Authorization"))
        val refresh = server.takeRequest()
        assertEquals("/api/v1/auth/refresh", refresh.path)
        // The refresh sends the stored refresh token as a JSON body.
        assertEquals("""{"refresh_token":"refresco"}""", refresh.body.readUtf8())
        val reintento = server.takeRequest()
        assertEquals("/api/v1/auth/me", reintento.path)
        assertEquals("Bearer nuevo", reintento.getHeader("Authorization"))
        // Exactly three requests: one refresh and one retry, with no further attempts.
        assertEquals(3, server.requestCount)
        assertEquals("nuevo", tokenStore.accessToken.first())
        // The old refresh token is kept because the refresh reply did not include one.
        assertEquals("refresco", tokenStore.refreshToken.first())
    }

    @Test
    fun refusedRefreshClearsTheSession() = runBlocking {
        server.enqueue(expirado)
        server.enqueue(
            MockResponse().setResponseCode(401)
                .setBody("""{"error":{"code":"INVALID_CREDENTIALS","message":"Sesión no válida"}}"""),
        )

        val error = users.getCurrentUser().exceptionOrNull()

        // The refused refresh comes back as TokenExpired, not as the refresh reply's
        // INVALID_CREDENTIALS, and the two-request count shows that no retry followed.
        assertTrue(error is ApiError.TokenExpired)
        assertEquals(2, server.requestCount)
        assertNull(tokenStore.accessToken.first())
        assertNull(tokenStore.role.first())
    }
}
