// Stand-in API server (stubs/server), orders: list, preview and create (with the refusals:
// CREDENTIAL_EXPIRED, BIOMETRICS_INCOMPLETE, INSUFFICIENT_STOCK, FX_RATE_NOT_SET, credit limit),
// detail, cancel, and the upcoming instalments with their due_status from today's date.
package com.rallavik.credix.stubs.server

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** An order the caller may see: staff any, a cliente only its own. */
internal fun Call.ownOrder(id: Long): Order {
    val o = db.orders.byId(id) ?: notFound("El pedido")
    if (!isStaff && o.customerId != me.customerId) forbidden()
    return o
}

private class Quote(val customer: Customer, val lines: List<Pair<Product, Int>>, val total: Long, val down: Long, val amounts: List<Long>)

/** Checks an order request in the order the app expects its refusals, and prices it. */
private fun Call.quote(): Quote {
    val c = db.customers.byId(long("customer_id") ?: invalid("customer_id", "Elige el cliente."))
        ?: fail(404, "CUSTOMER_NOT_FOUND", "Cliente no encontrado.")
    if (!isStaff && me.customerId != c.id) forbidden()
    if (!c.isActive) fail(403, "CUSTOMER_INACTIVE", "El acceso de este cliente está desactivado.")
    if (c.credentialExpiresAt.isBefore(db.today)) fail(422, "CREDENTIAL_EXPIRED",
        "La credencial del cliente venció el ${c.credentialExpiresAt}. Renuévala para continuar.", obj("expired_at" to c.credentialExpiresAt))
    val missing = listOf("front", "right", "left") - db.angles(c).toSet()
    if (missing.isNotEmpty()) fail(422, "BIOMETRICS_INCOMPLETE", "Faltan fotos del rostro del cliente.", obj("missing_angles" to missing))
    val items = (body["items"] as? JsonArray).orEmpty()
    if (items.isEmpty()) invalid("items", "El pedido no tiene productos.")
    val qty = linkedMapOf<Product, Int>()
    for (e in items) {
        val line = e as? JsonObject ?: invalid("items", "Producto no válido.")
        val p = db.products.byId(line["product_id"]?.jsonPrimitive?.longOrNull)?.takeIf { it.isActive } ?: notFound("El producto")
        val n = line["quantity"]?.jsonPrimitive?.intOrNull?.takeIf { it > 0 } ?: invalid("items", "La cantidad debe ser al menos 1.")
        qty[p] = (qty[p] ?: 0) + n
    }
    for ((p, n) in qty) if (n > p.stock) fail(409, "INSUFFICIENT_STOCK",
        "No hay stock suficiente de ${p.name} (quedan ${p.stock}).", obj("product_name" to p.name, "sku" to p.sku, "available" to p.stock))
    if (db.settings.fxRate == null) fail(422, "FX_RATE_NOT_SET", "La tasa de cambio no está configurada. Avísale al administrador.")
    val total = qty.entries.sumOf { (p, n) -> p.price * n }
    val down = db.downOf(total)
    val limit = db.level(c)?.creditLimit
    val available = limit?.let { maxOf(0, it - db.openBalance(c)) }
    if (available != null && total - down > available) fail(422, "CREDIT_LIMIT_EXCEEDED",
        "El monto a financiar (${usd(total - down)}) supera el crédito disponible del cliente (${usd(available)}).",
        obj("available_usd_cents" to available))
    return Quote(c, qty.toList(), total, down, db.amounts(total - down, db.installmentsFor(c)))
}

internal fun Router.orderRoutes() {
    /** Newest first; a cliente sees only its own orders. */
    get("orders") {
        var list = db.orders.sortedByDescending { it.id }
        if (!isStaff) list = list.filter { it.customerId == me.customerId }
        q("customer_id")?.toLongOrNull()?.let { id -> list = list.filter { it.customerId == id } }
        q("status")?.let { s -> list = list.filter { it.status == s } }
        page(list.map { db.orderSummaryJson(it) })
    }

    post("orders/preview") {
        val qt = quote()
        val t = db.today
        ok(obj("total_usd_cents" to qt.total, "down_payment_usd_cents" to qt.down, "financed_usd_cents" to qt.total - qt.down,
            "installments" to qt.amounts.mapIndexed { i, a ->
                obj("number" to i + 1, "due_date" to db.dueDate(t, i + 1), "amount_usd_cents" to a)
            },
            "fx_rate_bs_per_usd" to db.settings.fxRate, "down_payment_due_date" to if (qt.down > 0) t.plusDays(3) else null,
            "credential_valid" to true, "installment_frequency" to db.settings.frequency))
    }

    /** Creates the order (pending_down_payment while a down payment is owed), takes stock, notifies. */
    post("orders") {
        val qt = quote()
        val o = db.newOrder(qt.customer, if (isStaff) me.id else null, qt.lines, db.today, now())
        qt.lines.forEach { (p, n) -> p.stock -= n }
        db.notify(db.usersOf(o.customerId) + db.admins() - me.id, "order_created", "Pedido #${o.id} creado",
            "${qt.customer.fullName}: pedido por ${usd(o.total)}, inicial ${usd(o.down)} y ${o.installments.size} cuotas.",
            o.id, customerId = o.customerId)
        created(db.orderJson(o))
    }

    get("orders/{id}") { ok(db.orderJson(ownOrder(id()))) }

    /** Only an order still waiting for its down payment, with nothing paid, can be cancelled; stock goes back. */
    post("orders/{id}/cancel", Access.STAFF) {
        val o = ownOrder(id())
        if (o.status != "pending_down_payment" || db.paid(o) > 0)
            fail(409, "ORDER_NOT_MODIFIABLE", "El pedido ya no se puede cancelar.")
        o.status = "cancelled"
        o.items.forEach { i -> db.products.byId(i.productId)?.let { it.stock += i.qty } }
        db.payments.filter { it.orderId == o.id && it.status == "pending" }.forEach { it.status = "rejected"; it.reason = "Pedido cancelado" }
        ok(db.orderJson(o))
    }

    /** Unpaid instalments of open orders by due date, with one entry for each down payment still owed. */
    get("installments") {
        val rows = mutableListOf<Pair<String, JsonObject>>()
        for (o in db.orders.filter { db.open(it) && (isStaff || it.customerId == me.customerId) }) {
            val ref = obj("id" to o.id, "customer" to db.ref(db.customers.byId(o.customerId)))
            if (!db.downPaid(o) && o.downDue != null) rows += "${o.downDue}#0" to obj(
                "due_date" to o.downDue, "amount_usd_cents" to o.down, "due_status" to db.dueStatus(o.downDue),
                "order" to ref, "is_down_payment" to true, "pending_review_amount_usd_cents" to db.pendingDown(o).takeIf { it > 0 },
                "applied_usd_cents" to o.downApplied, "remaining_usd_cents" to o.down - o.downApplied)
            for (i in db.unpaid(o)) rows += "${i.dueDate}#${i.number}" to obj(
                "id" to i.id, "number" to i.number, "due_date" to i.dueDate, "amount_usd_cents" to i.amount,
                "late_fee_usd_cents" to db.fee(i), "due_status" to db.dueStatus(i.dueDate), "order" to ref,
                "is_down_payment" to false, "pending_review_amount_usd_cents" to db.pendingOn(i).takeIf { it > 0 },
                "applied_usd_cents" to i.applied, "remaining_usd_cents" to db.remaining(i))
        }
        page(rows.sortedBy { it.first }.map { it.second })
    }
}
