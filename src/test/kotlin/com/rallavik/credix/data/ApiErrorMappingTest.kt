/*
 * Drives real repositories against a MockWebServer and checks which error each failed call
 * returns. setUp starts the server and points a NetworkModule at its /api/v1 URL with mock
 * interceptors off, so requests reach the enqueued replies. Each HTTP test enqueues one reply,
 * calls one repository method and casts the Result's exception to the expected ApiError subtype.
 * The last test checks how safeApiCall treats cancellation instead of an HTTP reply.
 */
package com.rallavik.credix.data

import com.rallavik.credix.data.local.TokenStore
import com.rallavik.credix.data.network.ApiError
import com.rallavik.credix.data.network.NetworkModule
import com.rallavik.credix.data.network.mensajesPorCampo
import com.rallavik.credix.data.network.safeApiCall
import com.rallavik.credix.data.repository.LevelAdminRepositoryImpl
import com.rallavik.credix.data.repository.PaymentAccountRepositoryImpl
import com.rallavik.credix.data.repository.SettingsRepositoryImpl
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The server's error envelope reaches the app as the right [ApiError]. */
@RunWith(RobolectricTestRunner::class)
class ApiErrorMappingTest {

    private val server = MockWebServer()
    /**
     * lateinit because the base URL exists only after server.start() in setUp.
     */
    private lateinit var network: NetworkModule

    @Before
    fun setUp() {
        // Must run before server.url(), which needs the bound port.
        server.start()
        network = NetworkModule(
            tokenStore = TokenStore(RuntimeEnvironment.getApplication()),
            baseUrl = server.url("/api/v1").toString(),
            usarInterceptorsMock = false,
        )
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun codedErrorMapsToItsSubtypeWithDetail() = runBlocking {
        server.enqueue(
            MockResponse().setResponseCode(409).setBody(
                """{"error":{"code":"LEVEL_HAS_CUSTOMERS","message":"El nivel tiene clientes","detail":{"customers_count":3}}}""",
            ),
        )

        // delete(7) must build the path /levels/7 under the base URL. The envelope's code selects
        // LevelHasCustomers, and detail.customers_count becomes customersCount (3).
        val error = LevelAdminRepositoryImpl(network.api, network.json).delete(7).exceptionOrNull()

        assertEquals("/api/v1/levels/7", server.takeRequest().path)
        // A cast used as an assertion: a different subtype throws ClassCastException and fails the
        // test, otherwise error is smart-cast for the lines below.
        error as ApiError.LevelHasCustomers
        assertEquals("El nivel tiene clientes", error.message)
        assertEquals(3, error.customersCount)
    }

    @Test
    fun validationErrorJoinsFieldMessages() = runBlocking {
        server.enqueue(
            MockResponse().setResponseCode(422).setBody(
                """{"error":{"code":"VALIDATION_ERROR","message":"Datos inválidos",""" +
                    """"detail":{"fields":{"holder_name":"Falta el titular.","currency":"Moneda inválida."}}}}""",
            ),
        )

        val error = PaymentAccountRepositoryImpl(network.api, network.json).create(
            accountType = "zelle", bankName = null, bankCode = null, holderName = "",
            holderDocument = null, accountNumber = null, currency = "EUR",
        ).exceptionOrNull()

        error as ApiError.ValidationError
        // The per-field messages are joined in the envelope's field order with one space: "Falta
        // el titular." then "Moneda inválida.".
        assertEquals("Falta el titular. Moneda inválida.", error.mensajesPorCampo())
    }

    @Test
    fun bodyThatIsNoEnvelopeIsMalformedWithItsStatus() = runBlocking {
        // An HTML body cannot be read as the error envelope, so the result is MalformedResponse,
        // which keeps status 502 and quotes it in its message.
        server.enqueue(MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>"))

        val error = SettingsRepositoryImpl(network.api, network.json).getSettings().exceptionOrNull()

        error as ApiError.MalformedResponse
        assertEquals(502, error.httpCode)
        assertEquals("Respuesta inesperada del servidor (HTTP 502)", error.message)
    }

    @Test
    fun aCancelledCallIsNoNetworkFailure() = runBlocking {
        var resultado: Result<Unit>? = null
        // The block suspends forever, so the call can end only by being cancelled.
        val llamada = launch { resultado = safeApiCall<Unit>(network.json) { awaitCancellation() } }
        // Lets the launched coroutine start and suspend inside safeApiCall before it is cancelled.
        yield()
        llamada.cancelAndJoin()
        // The caller's coroutine ends cancelled; it never goes on with a failure to show.
        assertNull(resultado)
    }
}
