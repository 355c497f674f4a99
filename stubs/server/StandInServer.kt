// Stand-in API server (stubs/server): the app's backend (…/api/v1, ApiService.kt) can't be had on
// these machines, so this in-memory server on okhttp's MockWebServer takes its place for the start
// and the tests. It does the real work on the data it holds (Store, filled from Seed): sign-in with
// access/refresh tokens, roles, lists with cursor pages, orders and payments with their rules.
// Entry point: start() → base URL; reset() before each test; shutdown().
package com.rallavik.credix.stubs.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.TimeUnit

/** Who may call a route: anyone, any signed-in user, staff (admin, vendedor), or admin. */
internal enum class Access { PUBLIC, USER, STAFF, ADMIN }

internal class Route(val method: String, val pattern: List<String>, val access: Access, val handler: Call.() -> Reply)

internal class Router {
    val routes = mutableListOf<Route>()
    private fun add(m: String, p: String, a: Access, h: Call.() -> Reply) { routes += Route(m, p.split("/"), a, h) }
    fun get(p: String, a: Access = Access.USER, h: Call.() -> Reply) = add("GET", p, a, h)
    fun post(p: String, a: Access = Access.USER, h: Call.() -> Reply) = add("POST", p, a, h)
    fun patch(p: String, a: Access = Access.USER, h: Call.() -> Reply) = add("PATCH", p, a, h)
    fun delete(p: String, a: Access = Access.USER, h: Call.() -> Reply) = add("DELETE", p, a, h)

    /** The first route whose literal segments match, and its {variables}. */
    fun match(method: String, path: List<String>): Pair<Route, Map<String, String>>? {
        for (r in routes) {
            if (r.method != method || r.pattern.size != path.size) continue
            val vars = mutableMapOf<String, String>()
            val hit = r.pattern.indices.all { i ->
                val s = r.pattern[i]
                if (s.startsWith("{")) { vars[s.trim('{', '}')] = path[i]; true } else s == path[i]
            }
            if (hit) return r to vars
        }
        return null
    }
}

private class Token(val userId: Long, val issuedAt: Long, val refresh: Boolean)

class StandInServer {
    private val server = MockWebServer()
    private val lock = Any()
    private val tokens = mutableMapOf<String, Token>()
    private val failures = mutableMapOf<String, Int>()
    private val delays = mutableMapOf<String, Long>()
    private val router = Router().apply {
        authRoutes(); customerRoutes(); catalogRoutes(); orderRoutes(); paymentRoutes(); adminRoutes()
    }
    private var db = Store().also { Seed.fill(it) }

    /** Access tokens older than this answer TOKEN_EXPIRED (the refresh token stays valid). */
    @Volatile var accessTokenLifetimeMillis: Long = 15 * 60 * 1000L

    /** Listens on 127.0.0.1 at a free port; returns the base URL ".../api/v1". */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/api/v1"
    }

    fun shutdown() = server.shutdown()

    /** Back to the seed, with no failures pending. Tokens already issued stay valid for the same seeded users. */
    fun reset() = synchronized(lock) {
        db = Store().also { Seed.fill(it) }
        failures.clear()
        delays.clear()
    }

    /** Face capture: the server measures [yaw] in the next photo instead of the phone's yaw_degrees (WRONG_POSE out of range). */
    fun medirProximoRostro(yaw: Double) = synchronized(lock) { db.proximoYawMedido = yaw }

    /** The next [count] requests to [path] (after …/api/v1/, no query) answer 503, so tests can try a retry. */
    fun fallarProximas(path: String, count: Int = 1) = synchronized(lock) { failures[path.trim('/')] = count }

    /** The next request to [path] is answered [millis] late (with the data it found), so a later request overtakes it. */
    fun demorarProxima(path: String, millis: Long) = synchronized(lock) { delays[path.trim('/')] = millis }

    internal fun issue(u: User): Pair<String, String> {
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        tokens[access] = Token(u.id, System.currentTimeMillis(), false)
        tokens[refresh] = Token(u.id, System.currentTimeMillis(), true)
        return access to refresh
    }

    internal fun refresh(refreshToken: String, db: Store): String {
        val t = tokens[refreshToken]?.takeIf { it.refresh }
            ?: fail(401, "INVALID_TOKEN", "La sesión ya no es válida. Inicia sesión de nuevo.")
        val u = db.users.byId(t.userId) ?: fail(401, "INVALID_TOKEN", "La sesión ya no es válida. Inicia sesión de nuevo.")
        checkActive(u, db)
        val access = "at-" + UUID.randomUUID()
        tokens[access] = Token(u.id, System.currentTimeMillis(), false)
        return access
    }

    internal fun checkActive(u: User, db: Store) {
        if (db.customers.byId(u.customerId)?.isActive == false)
            fail(403, "CUSTOMER_INACTIVE", "Tu acceso está desactivado. Comunícate con la tienda.")
    }

    /** The caller of a non-public route: a live access token of an existing, active user, of the right role. */
    private fun authenticate(header: String?, access: Access, db: Store): User? {
        if (access == Access.PUBLIC) return null
        val raw = header?.removePrefix("Bearer ")?.trim()
        if (raw.isNullOrEmpty()) fail(401, "NOT_AUTHENTICATED", "Inicia sesión para continuar.")
        val t = tokens[raw]?.takeIf { !it.refresh }
        val u = t?.let { db.users.byId(it.userId) }
        if (t == null || u == null) fail(401, "INVALID_TOKEN", "La sesión ya no es válida. Inicia sesión de nuevo.")
        if (System.currentTimeMillis() - t.issuedAt > accessTokenLifetimeMillis)
            fail(401, "TOKEN_EXPIRED", "Tu sesión expiró.")
        checkActive(u, db)
        when (access) {
            Access.STAFF -> if (u.role == "cliente") forbidden()
            Access.ADMIN -> if (u.role != "admin") forbidden()
            else -> Unit
        }
        return u
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return error(ApiException(404, "NOT_FOUND", "Ruta inexistente."))
        val segs = url.pathSegments.filter { it.isNotEmpty() }
        val raw = request.body.readByteArray()
        val demora = synchronized(lock) { delays.remove(segs.drop(2).joinToString("/")) }
        return synchronized(lock) {
            try {
                if (segs.take(2) != listOf("api", "v1")) notFound("La ruta")
                val path = segs.drop(2)
                val left = failures[path.joinToString("/")] ?: 0
                if (left > 0) {
                    failures[path.joinToString("/")] = left - 1
                    fail(503, "SERVICE_UNAVAILABLE", "El servidor no está disponible en este momento. Intenta de nuevo.")
                }
                val (route, vars) = router.match(request.method ?: "GET", path) ?: notFound("La ruta")
                val user = authenticate(request.getHeader("Authorization"), route.access, db)
                val call = Call(url, raw, request.getHeader("Content-Type"), user, db, this).also { it.vars = vars }
                when (val r = route.handler(call)) {
                    is Reply.Body -> MockResponse().setResponseCode(r.status)
                        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(r.json.toString())
                    is Reply.Bytes -> MockResponse().setHeader("Content-Type", r.type).setBody(Buffer().write(r.bytes))
                    Reply.Empty -> MockResponse().setResponseCode(204)
                }
            } catch (e: ApiException) {
                error(e)
            } catch (e: Exception) {
                error(ApiException(500, "INTERNAL", "Error interno del servidor: ${e.message}"))
            }
        }.also { respuesta -> demora?.let { respuesta.setHeadersDelay(it, TimeUnit.MILLISECONDS) } }
    }

    private fun error(e: ApiException): MockResponse = MockResponse().setResponseCode(e.status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(obj("error" to obj("code" to e.code, "message" to e.message, "detail" to e.detail)).toString())
}
