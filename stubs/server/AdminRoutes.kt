// Stand-in API server (stubs/server), the back office: banks, settings (with the exchange-rate
// history), credit levels (LEVEL_HAS_CUSTOMERS on deleting one in use) and payment accounts.
package com.rallavik.credix.stubs.server

private val FREQUENCIES = setOf("weekly", "biweekly", "monthly")
private val FEE_TYPES = setOf("none", "percentage", "fixed")
private val ACCRUALS = setOf("once", "daily", "weekly", "biweekly", "monthly")
private val ACCOUNT_TYPES = setOf("pago_movil", "transferencia", "zelle", "efectivo", "otro")

/** Optional text: absent = unchanged, blank = cleared. */
private fun Call.optText(k: String, set: (String?) -> Unit) { if (has(k)) set(str(k)?.trim()?.ifEmpty { null }) }

private fun Call.levelFields(l: Level, creating: Boolean) {
    if (creating) for (k in listOf("position", "name", "symbol", "credit_limit_usd_cents", "installments_count", "min_on_time_installments"))
        if (!has(k)) invalid(k, "Este campo es obligatorio.")
    int("position")?.let {
        if (it < 1) invalid("position", "La posición debe ser 1 o mayor.")
        if (db.levels.any { o -> o.id != l.id && o.position == it }) invalid("position", "Ya hay un nivel en la posición $it.")
        l.position = it
    }
    str("name")?.let { l.name = text("name", "Ingresa el nombre del nivel.") }
    str("symbol")?.let { l.symbol = text("symbol", "Ingresa el símbolo del nivel.") }
    long("credit_limit_usd_cents")?.let { if (it <= 0) invalid("credit_limit_usd_cents", "El límite debe ser mayor que cero."); l.creditLimit = it }
    int("installments_count")?.let { if (it !in 1..48) invalid("installments_count", "Las cuotas deben estar entre 1 y 48."); l.installmentsCount = it }
    int("min_on_time_installments")?.let { if (it < 0) invalid("min_on_time_installments", "No puede ser negativo."); l.minOnTime = it }
    bool("is_active")?.let { l.isActive = it }
}

private fun Call.accountFields(a: PaymentAccount, creating: Boolean) {
    if (creating) for (k in listOf("account_type", "holder_name", "currency")) if (!has(k)) invalid(k, "Este campo es obligatorio.")
    str("account_type")?.let { a.type = it.takeIf { t -> t in ACCOUNT_TYPES } ?: invalid("account_type", "Tipo de cuenta no válido.") }
    str("currency")?.let { a.currency = it.uppercase().takeIf { c -> c == "USD" || c == "VES" } ?: invalid("currency", "La moneda debe ser USD o VES.") }
    str("holder_name")?.let { a.holderName = text("holder_name", "Ingresa el titular.") }
    optText("bank_code") { code ->
        if (code != null && db.banks.none { it.first == code }) invalid("bank_code", "Banco no válido.")
        a.bankCode = code
        if (code != null && !has("bank_name")) a.bankName = db.banks.first { it.first == code }.second
    }
    optText("bank_name") { a.bankName = it }
    optText("holder_document") { a.holderDocument = it }
    optText("account_number") { a.accountNumber = it }
    bool("is_active")?.let { a.isActive = it }
}

internal fun Router.adminRoutes() {
    get("banks") { ok(obj("items" to db.banks.map { obj("code" to it.first, "name" to it.second) })) }

    get("settings") { ok(db.settingsJson()) }

    get("settings/fx-history", Access.ADMIN) {
        page(db.fxHistory.reversed().map { obj("rate" to it.rate, "changed_by" to it.by, "changed_at" to it.at) })
    }

    /** Every field optional; all are checked before any is kept. A new rate is stamped and goes to the history. */
    patch("settings", Access.ADMIN) {
        val s = db.settings.copy()
        int("down_payment_pct")?.let { if (it !in 0..90) invalid("down_payment_pct", "La inicial debe estar entre 0 y 90 %."); s.downPaymentPct = it }
        int("installments_count")?.let { if (it !in 1..48) invalid("installments_count", "Las cuotas deben estar entre 1 y 48."); s.installmentsCount = it }
        str("installment_frequency")?.let { s.frequency = it.takeIf { f -> f in FREQUENCIES } ?: invalid("installment_frequency", "Frecuencia no válida.") }
        val rate = str("fx_rate_bs_per_usd")?.let {
            val r = it.trim().replace(',', '.').toBigDecimalOrNull()?.takeIf { r -> r.signum() > 0 }
                ?: invalid("fx_rate_bs_per_usd", "La tasa debe ser un número mayor que cero.")
            r.setScale(maxOf(2, r.stripTrailingZeros().scale())).toPlainString()
        }
        str("late_fee_type")?.let { s.lateFeeType = it.takeIf { t -> t in FEE_TYPES } ?: invalid("late_fee_type", "Tipo de recargo no válido.") }
        int("late_fee_value")?.let { if (it < 0) invalid("late_fee_value", "El recargo no puede ser negativo."); s.lateFeeValue = it }
        if (s.lateFeeType == "percentage" && s.lateFeeValue > 10_000) invalid("late_fee_value", "El porcentaje no puede pasar de 100 %.")
        int("late_fee_grace_days")?.let { if (it !in 0..365) invalid("late_fee_grace_days", "Los días de gracia deben estar entre 0 y 365."); s.graceDays = it }
        str("late_fee_accrual")?.let { s.accrual = it.takeIf { a -> a in ACCRUALS } ?: invalid("late_fee_accrual", "Frecuencia de recargo no válida.") }
        optText("smtp_host") { s.smtpHost = it }
        int("smtp_port")?.let { if (it !in 1..65535) invalid("smtp_port", "El puerto debe estar entre 1 y 65535."); s.smtpPort = it }
        optText("smtp_username") { s.smtpUsername = it }
        optText("smtp_password") { s.smtpPassword = it }
        optText("smtp_from_email") { if (it != null && '@' !in it) invalid("smtp_from_email", "El correo remitente no es válido."); s.smtpFromEmail = it }
        bool("smtp_use_tls")?.let { s.smtpUseTls = it }
        if (rate != null && rate != s.fxRate) {
            s.fxRate = rate; s.fxUpdatedAt = now(); s.fxUpdatedBy = me.fullName
            db.fxHistory += FxChange(rate, me.fullName, s.fxUpdatedAt!!)
        }
        db.settings = s
        ok(db.settingsJson())
    }

    get("levels") { ok(obj("items" to db.levels.sortedBy { it.position }.map { db.levelJson(it) })) }

    post("levels", Access.ADMIN) {
        val l = Level(db.levels.nextId(), 0, "", "", 0, 0, 0)
        levelFields(l, creating = true)
        db.levels += l
        created(db.levelJson(l))
    }

    patch("levels/{id}", Access.ADMIN) {
        val l = (db.levels.byId(id()) ?: notFound("El nivel")).copy()
        levelFields(l, creating = false)
        db.levels.replace(l)
        ok(db.levelJson(l))
    }

    delete("levels/{id}", Access.ADMIN) {
        val l = db.levels.byId(id()) ?: notFound("El nivel")
        val n = db.customers.count { it.levelId == l.id }
        if (n > 0) fail(409, "LEVEL_HAS_CUSTOMERS", "No se puede eliminar: el nivel tiene $n cliente(s). Puedes desactivarlo.", obj("customers_count" to n))
        db.levels.remove(l)
        Reply.Empty
    }

    /** Everyone sees the active accounts (the payment form); the admin sees all, or filters with active. */
    get("payment-accounts") {
        val active = if (me.role == "admin") q("active")?.toBooleanStrictOrNull() else true
        ok(obj("items" to db.accounts.filter { active == null || it.isActive == active }.map { db.accountJson(it) }))
    }

    post("payment-accounts", Access.ADMIN) {
        val a = PaymentAccount(db.accounts.nextId(), "", null, null, "", null, null, "")
        accountFields(a, creating = true)
        db.accounts += a
        created(db.accountJson(a))
    }

    patch("payment-accounts/{id}", Access.ADMIN) {
        val a = (db.accounts.byId(id()) ?: notFound("La cuenta")).copy()
        accountFields(a, creating = false)
        db.accounts.replace(a)
        ok(db.accountJson(a))
    }

    delete("payment-accounts/{id}", Access.ADMIN) {
        if (!db.accounts.removeAll { it.id == id() }) notFound("La cuenta")
        Reply.Empty
    }
}
