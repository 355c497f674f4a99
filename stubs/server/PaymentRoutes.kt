// Stand-in API server (stubs/server), payments: a submitted receipt (multipart) becomes one pending
// payment per target (the down payment, then each instalment), putting its amount under review;
// approval applies it (down payment in → active; all paid → completed), rejection frees it, and a
// second review answers PAYMENT_ALREADY_REVIEWED. Receipts are served back at payments/{id}/receipt.
package com.rallavik.credix.stubs.server

import java.math.BigDecimal
import java.math.RoundingMode

private val METHODS = setOf("efectivo", "transferencia", "pago_movil", "zelle", "otro")

internal fun Router.paymentRoutes() {
    /** Newest first; a cliente sees only the payments of its own orders. */
    get("payments") {
        var list = db.payments.sortedByDescending { it.id }
        if (!isStaff) list = list.filter { p -> db.orders.byId(p.orderId)?.customerId == me.customerId }
        q("status")?.let { s -> list = list.filter { it.status == s } }
        q("order_id")?.toLongOrNull()?.let { id -> list = list.filter { it.orderId == id } }
        page(list.map { db.paymentJson(it) })
    }

    post("payments") {
        val o = ownOrder(field("order_id")?.toLongOrNull() ?: invalid("order_id", "Falta el pedido."))
        if (!db.open(o)) fail(409, "ORDER_NOT_MODIFIABLE", "Este pedido ya no admite pagos.")
        val withDown = field("include_down_payment") == "true"
        val ids = (listOfNotNull(field("installment_id")) + parts.filter { it.name == "installment_ids" }.map { it.text.trim() })
            .map { it.toLongOrNull() ?: invalid("installment_ids", "Cuota no válida.") }.distinct()
        val chosen = ids.map { id -> o.installments.firstOrNull { it.id == id } ?: invalid("installment_ids", "La cuota no pertenece a este pedido.") }
        if (chosen.any { db.isPaid(it) }) invalid("installment_ids", "Una de las cuotas elegidas ya está pagada.")
        if (withDown && db.downPaid(o)) fail(409, "DOWN_PAYMENT_ALREADY_PAID", "La inicial de este pedido ya está pagada.")
        if (withDown && db.pendingDown(o) > 0) fail(409, "DOWN_PAYMENT_PAYMENT_PENDING", "Ya hay un pago de la inicial en revisión.")
        val amount = field("amount_usd_cents")?.toLongOrNull()?.takeIf { it > 0 } ?: invalid("amount_usd_cents", "Indica un monto mayor que cero.")
        val currency = field("currency_paid")?.uppercase()?.takeIf { it == "USD" || it == "VES" } ?: invalid("currency_paid", "La moneda debe ser USD o VES.")
        val ves = field("amount_ves")?.replace(',', '.')?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
        if (currency == "VES" && ves == null) invalid("amount_ves", "Indica el monto pagado en bolívares.")
        val method = field("method")?.takeIf { it in METHODS } ?: invalid("method", "Elige el método de pago.")
        val reference = field("reference") ?: invalid("reference", "Indica la referencia del pago.")
        val paidAt = field("paid_at")?.let { parseDate("paid_at", it) } ?: db.today
        if (paidAt.isAfter(db.today)) invalid("paid_at", "La fecha de pago no puede ser futura.")
        val file = part("file")?.takeIf { it.bytes.isNotEmpty() } ?: invalid("file", "Adjunta la foto del comprobante.")

        // Targets: the down payment, then the chosen instalments (none chosen: the unpaid ones in order).
        // Each takes what it still owes beyond what is already under review; the last takes the rest.
        val targets: List<Installment?> = (if (withDown) listOf(null) else emptyList()) +
            chosen.sortedBy { it.number }.ifEmpty { if (withDown) emptyList() else db.unpaid(o) }
        if (targets.isEmpty()) invalid("installment_ids", "Elige la cuota que estás pagando.")
        var left = amount
        val shares = targets.mapIndexed { k, t ->
            val owed = if (t == null) o.down - o.downApplied else maxOf(0, db.remaining(t) - db.pendingOn(t))
            val share = if (k == targets.lastIndex) left else minOf(left, owed)
            left -= share
            t to share
        }.filter { it.second > 0 }
        val receipt = db.addFile(file.type, file.bytes)
        val at = now()
        val made = shares.map { (t, share) ->
            Payment(db.payments.nextId(), o.id, t?.id, share, currency,
                ves?.let { it.multiply(BigDecimal(share)).divide(BigDecimal(amount), 2, RoundingMode.HALF_UP).toPlainString() },
                method, reference, paidAt, field("origin_bank"), field("bank_code"), receipt, at).also { db.payments += it }
        }
        val who = db.customers.byId(o.customerId)?.fullName
        db.notify(db.admins(), "payment_submitted", "Nuevo comprobante",
            "$who reportó un pago de ${usd(amount)} del pedido #${o.id}.", o.id, made.first().id, o.customerId)
        created(obj("payment_ids" to made.map { it.id }))
    }

    patch("payments/{id}", Access.ADMIN) {
        val p = db.payments.byId(id()) ?: notFound("El pago")
        if (p.status != "pending") fail(409, "PAYMENT_ALREADY_REVIEWED",
            "Este comprobante ya fue ${if (p.status == "approved") "aprobado" else "rechazado"}.")
        val o = db.orders.byId(p.orderId) ?: notFound("El pedido")
        val users = db.usersOf(o.customerId)
        when (str("action")) {
            "approved" -> {
                p.status = "approved"
                db.apply(p)
                db.notify(users, "payment_approved", "Pago aprobado",
                    "Tu pago de ${usd(p.amount)} del pedido #${o.id} fue aprobado.", o.id, p.id, o.customerId)
            }
            "rejected" -> {
                p.status = "rejected"
                p.reason = str("reason")?.trim()?.ifEmpty { null }
                db.notify(users, "payment_rejected", "Pago rechazado",
                    "Tu pago de ${usd(p.amount)} del pedido #${o.id} fue rechazado" + (p.reason?.let { ": $it" } ?: "."), o.id, p.id, o.customerId)
            }
            else -> invalid("action", "La acción debe ser approved o rejected.")
        }
        ok(obj("id" to p.id, "status" to p.status,
            "order" to obj("id" to o.id, "status" to o.status, "paid_usd_cents" to db.paid(o), "balance_usd_cents" to db.balance(o))))
    }

    get("payments/{id}/receipt") {
        val p = db.payments.byId(id()) ?: notFound("El pago")
        ownOrder(p.orderId)
        val f = db.files.getValue(p.receipt)
        Reply.Bytes(f.type, f.bytes)
    }
}
