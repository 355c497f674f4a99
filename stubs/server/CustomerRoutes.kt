// Stand-in API server (stubs/server), customers: directory and search, registration, credential
// renewal, access on/off, credential photo, face captures, overdue customers and their notices.
// Plain stand-ins where no served package can do the work: the credential scan (OCR) detects no
// fields; a face capture is accepted when yaw_degrees falls in its angle's range; an overdue
// notice's e-mail is recorded in Store.outbox, not sent.
package com.rallavik.credix.stubs.server

import java.time.temporal.ChronoUnit

/** Yaw range (degrees) each angle must fall in, as the app's capture screen asks for it. */
private val YAW = mapOf("front" to -8.0..8.0, "right" to 40.0..60.0, "left" to -60.0..-40.0)

/** A customer the caller may see: staff any, a cliente only its own. */
internal fun Call.ownCustomer(id: Long): Customer {
    val c = db.customers.byId(id) ?: fail(404, "CUSTOMER_NOT_FOUND", "Cliente no encontrado.")
    if (!isStaff && me.customerId != c.id) forbidden()
    return c
}

/** A new customer from the request body (not stored yet); CUSTOMER_EXISTS if the national id is taken. */
internal fun Call.customerFields(selfSignup: Boolean = false): Customer {
    val name = text("full_name", "Ingresa el nombre completo.")
    val nid = text("national_id", "Ingresa la cédula.")
    if (!Regex("[VEJPG]\\d{5,9}").matches(normId(nid))) invalid("national_id", "La cédula debe ser V, E, J, P o G seguida de 5 a 9 dígitos.")
    val phone = text("phone", "Ingresa el teléfono.")
    if (normPhone(phone).length != 10) invalid("phone", "El teléfono debe tener 11 dígitos, por ejemplo 04141234567.")
    val email = str("email")?.trim()?.ifEmpty { null }
    if (email != null && '@' !in email) invalid("email", "El correo no es válido.")
    val expires = parseDate("credential_expires_at", text("credential_expires_at", "Indica el vencimiento de la credencial."))
    db.customers.firstOrNull { normId(it.nationalId) == normId(nid) }?.let {
        fail(409, "CUSTOMER_EXISTS", when {
            !selfSignup -> "Ya existe un cliente con la cédula ${it.nationalId}."
            db.userOf(it) == null -> "Ya estás registrado en la tienda. Usa «Ya tengo cuenta» para crear tu acceso."
            else -> "Ya existe una cuenta con esta cédula. Inicia sesión."
        })
    }
    return Customer(db.customers.nextId(), name, nid.trim(), phone.trim(), email, str("address")?.trim(),
        str("credential_number")?.trim(), str("credential_issuer")?.trim(), expires, db.lowestLevel()?.id, now())
}

internal fun Router.customerRoutes() {
    get("customers/overdue", Access.ADMIN) {
        val minDays = q("min_days_overdue")?.toIntOrNull() ?: 0
        val minAmount = q("min_overdue_amount_usd_cents")?.toLongOrNull() ?: 0
        val rows = db.customers.mapNotNull { c ->
            val late = db.customerOrders(c).flatMap { db.overdue(it) }
            if (late.isEmpty()) return@mapNotNull null
            val days = late.maxOf { ChronoUnit.DAYS.between(it.dueDate, db.today) }.toInt()
            val amount = late.sumOf { db.remaining(it) }
            if (days < minDays || amount < minAmount) null
            else days to obj("id" to c.id, "full_name" to c.fullName, "national_id" to c.nationalId, "phone" to c.phone,
                "overdue_amount_usd_cents" to amount, "overdue_installments" to late.size, "days_overdue" to days)
        }
        page(rows.sortedByDescending { it.first }.map { it.second })
    }

    /** In-app installment_overdue notice, plus an e-mail when SMTP is set; once a day per customer. */
    post("customers/overdue/notify", Access.ADMIN) {
        val smtp = db.settings.smtpConfigured
        val results = longs("customer_ids").distinct().map { id ->
            val c = db.customers.byId(id)
            val late = c?.let { db.customerOrders(it).flatMap { o -> db.overdue(o) } }.orEmpty()
            val already = c?.notifiedOn == db.today
            var inApp = false
            var email = false
            var skip: String? = null
            if (c != null && late.isNotEmpty() && !already) {
                val users = db.usersOf(c.id)
                db.notify(users, "installment_overdue", "Tienes cuotas vencidas",
                    "Tienes ${late.size} cuota(s) vencida(s) por ${usd(late.sumOf { db.remaining(it) })}. Ponte al día para evitar más recargos.",
                    late.first().orderId, customerId = c.id)
                inApp = users.isNotEmpty()
                when {
                    !smtp -> skip = "smtp_not_configured"
                    c.email.isNullOrBlank() -> skip = "no_email_on_file"
                    else -> { db.outbox += OutboxMail(c.email!!, "Cuotas vencidas en Credix", now()); email = true }
                }
                c.notifiedOn = db.today
            } else if (already) skip = "already_notified_today"
            obj("customer_id" to id, "found" to (c != null), "has_overdue" to late.isNotEmpty(),
                "already_notified_today" to already, "in_app_sent" to inApp, "email_sent" to email, "email_skip_reason" to skip)
        }
        ok(obj("results" to results, "smtp_configured" to smtp))
    }

    get("customers", Access.STAFF) {
        var list = db.customers.sortedBy { fold(it.fullName) }
        q("q")?.let { t ->
            val f = fold(t)
            val digits = t.filter { it.isDigit() }
            list = list.filter {
                f in fold(it.fullName) || normId(t) in normId(it.nationalId) ||
                    (digits.length >= 3 && digits in it.phone.filter { d -> d.isDigit() })
            }
        }
        q("status")?.let { s -> list = list.filter { (if (it.isActive) "active" else "inactive") == s } }
        page(list.map { db.customerJson(it) })
    }

    post("customers", Access.STAFF) {
        val c = customerFields()
        db.customers += c
        db.notify(db.staff() - me.id, "customer_registered", "Nuevo cliente", "${me.fullName} registró a ${c.fullName}.", customerId = c.id)
        created(db.customerJson(c))
    }

    get("customers/{id}") { ok(db.customerJson(ownCustomer(id()))) }

    /** Credential renewal and contact data; absent or null fields stay as they are. */
    patch("customers/{id}") {
        val c = ownCustomer(id())
        val expires = date("credential_expires_at")
        val email = str("email")?.trim()
        if (!email.isNullOrEmpty() && '@' !in email) invalid("email", "El correo no es válido.")
        str("phone")?.let { if (normPhone(it).length != 10) invalid("phone", "El teléfono debe tener 11 dígitos.") }
        str("phone")?.let { c.phone = it.trim() }
        str("address")?.let { c.address = it.trim() }
        str("credential_number")?.let { c.credentialNumber = it.trim() }
        str("credential_issuer")?.let { c.credentialIssuer = it.trim() }
        expires?.let { c.credentialExpiresAt = it }
        email?.let { c.email = it.ifEmpty { null } }
        ok(db.customerJson(c))
    }

    patch("customers/{id}/access", Access.STAFF) {
        val c = ownCustomer(id())
        c.isActive = bool("is_active") ?: invalid("is_active", "Indica si el acceso queda activo.")
        ok(db.customerJson(c))
    }

    post("customers/{id}/credential-photo") {
        val c = ownCustomer(id())
        val file = part("file").image()
            ?: fail(422, "CREDENTIAL_PHOTO_INVALID", "La foto de la credencial no es una imagen JPEG o PNG válida.")
        c.credentialPhoto = db.addFile(file.type, file.bytes)
        ok(obj("url" to "/api/v1/customers/${c.id}/credential-photo"))
    }

    get("customers/{id}/credential-photo") {
        val f = db.files[ownCustomer(id()).credentialPhoto] ?: notFound("La foto de la credencial")
        Reply.Bytes(f.type, f.bytes)
    }

    /** OCR stand-in: the scan reads nothing, so every field is absent and detected_fields is 0. */
    post("credentials/scan", Access.PUBLIC) {
        part("file")?.takeIf { it.bytes.isNotEmpty() } ?: invalid("file", "Adjunta la foto de la credencial.")
        ok(obj("detected_fields" to 0))
    }

    get("customers/{id}/biometrics") {
        val c = ownCustomer(id())
        ok(obj("items" to db.captures.filter { it.customerId == c.id }.map {
            obj("angle" to it.angle, "quality_score" to it.quality, "captured_at" to it.capturedAt,
                "url" to "/api/v1/biometrics/${it.id}/image")
        }))
    }

    /** Face capture stand-in: an image is a face; the pose is right when yaw_degrees is in the angle's range. */
    post("customers/{id}/biometrics") {
        val c = ownCustomer(id())
        val angle = field("angle")?.takeIf { it in YAW } ?: invalid("angle", "El ángulo debe ser front, right o left.")
        val yaw = db.proximoYawMedido?.also { db.proximoYawMedido = null }
            ?: field("yaw_degrees")?.toDoubleOrNull() ?: invalid("yaw_degrees", "Falta el giro del rostro.")
        val file = part("file").image()
            ?: fail(422, "NO_FACE_DETECTED", "No se detectó un rostro en la foto. Intenta de nuevo con buena luz.")
        val range = YAW.getValue(angle)
        if (yaw !in range) fail(422, "WRONG_POSE", "La posición del rostro no corresponde al ángulo pedido.",
            obj("expected_range" to listOf(range.start, range.endInclusive), "measured" to yaw))
        val quality = Math.round((0.98 - Math.abs(yaw - (range.start + range.endInclusive) / 2) / 100) * 100) / 100.0
        db.captures.removeAll { it.customerId == c.id && it.angle == angle }
        db.captures += Capture(db.captures.nextId(), c.id, angle, quality, now(), db.addFile(file.type, file.bytes))
        val angles = db.angles(c)
        ok(obj("angle" to angle, "quality_score" to quality, "embedding_stored" to true,
            "captured_angles" to angles, "biometrics_complete" to (angles.size == 3)))
    }

    get("biometrics/{captureId}/image") {
        val cap = db.captures.byId(id("captureId")) ?: notFound("La foto")
        ownCustomer(cap.customerId)
        val f = db.files.getValue(cap.fileId)
        Reply.Bytes(f.type, f.bytes)
    }
}
