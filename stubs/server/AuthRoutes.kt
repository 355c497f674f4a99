// Stand-in API server (stubs/server), sign-in and the caller's own things: health, auth/login,
// register, claim-account, refresh, me, and the caller's notifications.
package com.rallavik.credix.stubs.server

private fun Call.session(u: User): Reply {
    val (access, refresh) = server.issue(u)
    return ok(obj("access_token" to access, "refresh_token" to refresh, "user" to db.userJson(u),
        "customer_id" to u.customerId, "expires_in" to server.accessTokenLifetimeMillis / 1000))
}

private fun Call.newUsername(): String? {
    val name = str("username")?.trim()?.ifEmpty { null } ?: return null
    if (db.users.any { it.username.equals(name, true) }) invalid("username", "Ese nombre de usuario ya está en uso.")
    return name
}

private fun Call.newPassword(key: String): String =
    str(key)?.takeIf { it.length >= 8 } ?: invalid(key, "La contraseña debe tener al menos 8 caracteres.")

internal fun Router.authRoutes() {
    get("health", Access.PUBLIC) { ok(obj("status" to "ok", "db" to "memory", "biometrics_engine" to "stand-in")) }

    /** identifier: username, e-mail, or a cliente's national id. */
    post("auth/login", Access.PUBLIC) {
        val id = text("identifier", "Ingresa tu usuario.")
        val u = db.users.firstOrNull {
            it.username.equals(id, true) || it.email.equals(id, true) ||
                (it.customerId != null && normId(db.customers.byId(it.customerId)?.nationalId) == normId(id))
        }
        if (u == null && db.customers.any { normId(it.nationalId) == normId(id) })
            fail(403, "CUSTOMER_NO_ACCOUNT", "Aún no tienes acceso a la app. Usa «Ya tengo cuenta» para crear tu contraseña.")
        if (u == null || u.password != str("password")) fail(401, "INVALID_CREDENTIALS", "Usuario o contraseña incorrectos.")
        server.checkActive(u, db)
        session(u)
    }

    /** Self sign-up: a new cliente user with its customer; the session comes back with customer_id. */
    post("auth/register", Access.PUBLIC) {
        val c = customerFields(selfSignup = true)
        val password = newPassword("password")
        val username = newUsername()
        db.customers += c
        val u = User(db.users.nextId(), username ?: c.nationalId, password, c.fullName, "cliente", c.email, c.id)
        db.users += u
        db.notify(db.staff(), "customer_registered", "Nuevo cliente", "${c.fullName} se registró desde la app.", customerId = c.id)
        session(u)
    }

    /** A customer registered in the store creates its access: national id + the phone on file. */
    post("auth/claim-account", Access.PUBLIC) {
        val nid = text("national_id", "Ingresa tu cédula.")
        val phone = text("registered_phone", "Ingresa tu teléfono.")
        val c = db.customers.firstOrNull { normId(it.nationalId) == normId(nid) && normPhone(it.phone) == normPhone(phone) }
            ?: fail(404, "CUSTOMER_NOT_FOUND", "No encontramos un cliente con esa cédula y ese teléfono.")
        if (db.userOf(c) != null) fail(409, "CUSTOMER_EXISTS", "Ya tienes una cuenta. Inicia sesión con tu usuario.")
        val password = newPassword("initial_password")
        val username = newUsername()
        val email = str("email")?.trim()?.ifEmpty { null }
        if (email != null && '@' !in email) invalid("email", "El correo no es válido.")
        if (!c.isActive) fail(403, "CUSTOMER_INACTIVE", "Tu acceso está desactivado. Comunícate con la tienda.")
        if (email != null) c.email = email
        val u = User(db.users.nextId(), username ?: c.nationalId, password, c.fullName, "cliente", c.email, c.id)
        db.users += u
        session(u)
    }

    /** A new access token; the refresh token itself stays valid (the app keeps it). */
    post("auth/refresh", Access.PUBLIC) {
        val access = server.refresh(text("refresh_token", "Falta el token de renovación."), db)
        ok(obj("access_token" to access, "expires_in" to server.accessTokenLifetimeMillis / 1000))
    }

    get("auth/me") { ok(db.userJson(me)) }

    get("notifications") {
        db.dueNotices(me)
        val mine = db.notifications.filter { it.userId == me.id }.sortedByDescending { it.id }
        ok(obj("items" to mine.map { db.notificationJson(it) }, "unread_count" to mine.count { it.unread }))
    }

    post("notifications/seen") {
        db.notifications.filter { it.userId == me.id }.forEach { it.unread = false }
        Reply.Empty
    }
}
