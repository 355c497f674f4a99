// Stand-in API server (stubs/server), the data it holds: in-memory records, what is derived from
// them (late fees, due status, balances, credit, next level) and their JSON shapes (snake_case, as
// the app's DTOs read them). Seed.kt fills it; StandInServer.reset() starts a new one.
package com.rallavik.credix.stubs.server

import kotlinx.serialization.json.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

internal interface Rec { val id: Long }

internal class User(
    override val id: Long, var username: String?, var password: String, var fullName: String,
    val role: String, var email: String?, var customerId: Long? = null,
) : Rec

internal class Customer(
    override val id: Long, var fullName: String, var nationalId: String, var phone: String, var email: String?,
    var address: String?, var credentialNumber: String?, var credentialIssuer: String?,
    var credentialExpiresAt: LocalDate, var levelId: Long?, val createdAt: String,
    var isActive: Boolean = true, var credentialPhoto: Long? = null, var notifiedOn: LocalDate? = null,
) : Rec

internal class Capture(
    override val id: Long, val customerId: Long, val angle: String, val quality: Double,
    val capturedAt: String, val fileId: Long,
) : Rec

internal data class Level(
    override val id: Long, var position: Int, var name: String, var symbol: String, var creditLimit: Long,
    var installmentsCount: Int, var minOnTime: Int, var isActive: Boolean = true,
) : Rec

internal class Category(
    override val id: Long, var name: String, var slug: String, val parentId: Long?, var sortOrder: Int,
    var isActive: Boolean = true,
) : Rec

internal data class Product(
    override val id: Long, var sku: String, var name: String, var description: String?, var price: Long,
    var stock: Int, var isActive: Boolean, var categoryId: Long?, var subcategoryId: Long?, var image: Long? = null,
) : Rec

internal class Media(override val id: Long, val productId: Long, val fileId: Long, val type: String, var position: Int) : Rec

internal class StoredFile(val type: String, val bytes: ByteArray)

internal class OrderItem(val productId: Long, val name: String, val qty: Int, val unitPrice: Long)

internal class Installment(
    override val id: Long, val orderId: Long, val number: Int, val dueDate: LocalDate, val amount: Long,
    var applied: Long = 0, var paidAt: LocalDate? = null, var frozenFee: Long? = null,
) : Rec

internal class Order(
    override val id: Long, val customerId: Long, val sellerId: Long?, val items: List<OrderItem>,
    val total: Long, val down: Long, val downDue: LocalDate?, val fxRate: String?, val createdAt: String,
    var status: String, var downApplied: Long = 0,
) : Rec {
    val installments = mutableListOf<Installment>()
}

internal class Payment(
    override val id: Long, val orderId: Long, val installmentId: Long?, val amount: Long, val currency: String,
    val amountVes: String?, val method: String, val reference: String, val paidAt: LocalDate,
    val originBank: String?, val bankCode: String?, val receipt: Long, val createdAt: String,
    var status: String = "pending", var reason: String? = null,
) : Rec

internal data class PaymentAccount(
    override val id: Long, var type: String, var bankName: String?, var bankCode: String?, var holderName: String,
    var holderDocument: String?, var accountNumber: String?, var currency: String, var isActive: Boolean = true,
) : Rec

internal data class Settings(
    var downPaymentPct: Int = 30, var installmentsCount: Int = 6, var frequency: String = "biweekly",
    var fxRate: String? = null, var fxUpdatedAt: String? = null, var fxUpdatedBy: String? = null,
    var lateFeeType: String = "none", var lateFeeValue: Int = 0, var graceDays: Int = 0, var accrual: String = "once",
    var smtpHost: String? = null, var smtpPort: Int? = null, var smtpUsername: String? = null,
    var smtpPassword: String? = null, var smtpFromEmail: String? = null, var smtpUseTls: Boolean = true,
) {
    val smtpConfigured: Boolean get() = !smtpHost.isNullOrBlank() && smtpPort != null && !smtpFromEmail.isNullOrBlank()
}

internal class Notification(
    override val id: Long, val userId: Long, val type: String, val title: String, val body: String, val at: String,
    val orderId: Long?, val paymentId: Long?, val customerId: Long?, val key: String?, var unread: Boolean = true,
) : Rec

internal class FxChange(val rate: String, val by: String, val at: String)

/** An overdue notice's e-mail: recorded here, never sent. */
internal class OutboxMail(val to: String, val subject: String, val at: String)

internal fun now(): String = stamp(OffsetDateTime.now())
internal fun stamp(t: OffsetDateTime): String = t.truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
internal fun <T : Rec> List<T>.nextId(): Long = (maxOfOrNull { it.id } ?: 0) + 1
internal fun <T : Rec> List<T>.byId(id: Long?): T? = firstOrNull { it.id == id }
internal fun <T : Rec> MutableList<T>.replace(t: T) { this[indexOfFirst { it.id == t.id }] = t }
internal fun usd(cents: Long): String = "$" + BigDecimal(cents).movePointLeft(2).toPlainString()

internal class Store {
    val users = mutableListOf<User>()
    val customers = mutableListOf<Customer>()
    val captures = mutableListOf<Capture>()
    /** Set by StandInServer.medirProximoRostro: the yaw the next face capture measures. */
    var proximoYawMedido: Double? = null
    val levels = mutableListOf<Level>()
    val categories = mutableListOf<Category>()
    val products = mutableListOf<Product>()
    val media = mutableListOf<Media>()
    val orders = mutableListOf<Order>()
    val payments = mutableListOf<Payment>()
    val accounts = mutableListOf<PaymentAccount>()
    val banks = mutableListOf<Pair<String, String>>()
    val notifications = mutableListOf<Notification>()
    val fxHistory = mutableListOf<FxChange>()
    val outbox = mutableListOf<OutboxMail>()
    val files = mutableMapOf<Long, StoredFile>()
    var settings = Settings()

    val today: LocalDate get() = LocalDate.now()

    fun addFile(type: String?, bytes: ByteArray): Long =
        ((files.keys.maxOrNull() ?: 0) + 1).also { files[it] = StoredFile(type ?: "application/octet-stream", bytes) }

    fun fileUrl(id: Long?): String? = id?.let { "/api/v1/files/$it" }

    // ---- instalments and orders -------------------------------------------------------------

    fun installment(id: Long): Installment? = orders.asSequence().flatMap { it.installments }.firstOrNull { it.id == id }
    fun nextInstallmentId(): Long = (orders.flatMap { it.installments }.maxOfOrNull { it.id } ?: 0) + 1

    /** The plan the catalog estimate also shows: down = ceil(total × pct), each instalment = ceil(financed / n). */
    fun downOf(total: Long): Long = (total * settings.downPaymentPct + 99) / 100
    fun installmentsFor(c: Customer): Int = level(c)?.installmentsCount ?: settings.installmentsCount
    fun amounts(financed: Long, n: Int): List<Long> {
        if (financed <= 0 || n <= 0) return emptyList()
        val each = (financed + n - 1) / n
        return List(n) { i -> minOf(each, financed - each * i) }.filter { it > 0 }
    }
    fun dueDate(from: LocalDate, k: Int): LocalDate = when (settings.frequency) {
        "weekly" -> from.plusWeeks(k.toLong())
        "monthly" -> from.plusMonths(k.toLong())
        else -> from.plusWeeks(2L * k)
    }

    /** A new order with its instalments by the settings and the customer's level (no checks, no stock taken). */
    fun newOrder(c: Customer, sellerId: Long?, lines: List<Pair<Product, Int>>, on: LocalDate, createdAt: String): Order {
        val total = lines.sumOf { (p, q) -> p.price * q }
        val down = downOf(total)
        val o = Order(orders.nextId(), c.id, sellerId, lines.map { (p, q) -> OrderItem(p.id, p.name, q, p.price) }, total, down,
            if (down > 0) on.plusDays(3) else null, settings.fxRate, createdAt, if (down > 0) "pending_down_payment" else "active")
        var id = nextInstallmentId()
        amounts(total - down, installmentsFor(c)).forEachIndexed { i, a -> o.installments += Installment(id++, o.id, i + 1, dueDate(on, i + 1), a) }
        orders += o
        return o
    }

    /** Late fee by the settings: type (percentage in basis points, or fixed cents), grace days, accrual. */
    fun lateFee(inst: Installment, at: LocalDate): Long {
        val s = settings
        val late = ChronoUnit.DAYS.between(inst.dueDate, at) - s.graceDays
        if (s.lateFeeType == "none" || late <= 0) return 0
        val each = if (s.lateFeeType == "percentage") (inst.amount * s.lateFeeValue + 9_999) / 10_000 else s.lateFeeValue.toLong()
        val periods = when (s.accrual) {
            "daily" -> late
            "weekly" -> (late + 6) / 7
            "biweekly" -> (late + 13) / 14
            "monthly" -> (late + 29) / 30
            else -> 1
        }
        return each * periods
    }

    fun fee(inst: Installment): Long = inst.frozenFee ?: lateFee(inst, today)
    fun isPaid(inst: Installment): Boolean = inst.paidAt != null
    fun remaining(inst: Installment): Long = if (isPaid(inst)) 0 else maxOf(0, inst.amount + fee(inst) - inst.applied)
    fun pendingOn(inst: Installment): Long = payments.filter { it.installmentId == inst.id && it.status == "pending" }.sumOf { it.amount }
    fun pendingDown(o: Order): Long = payments.filter { it.orderId == o.id && it.installmentId == null && it.status == "pending" }.sumOf { it.amount }
    fun downPaid(o: Order): Boolean = o.downApplied >= o.down

    fun dueStatus(date: LocalDate): String = when {
        date.isBefore(today) -> "overdue"
        !date.isAfter(today.plusDays(7)) -> "due_soon"
        else -> "current"
    }

    fun instStatus(inst: Installment): String = when {
        isPaid(inst) -> "paid"
        inst.dueDate.isBefore(today) -> "overdue"
        else -> "pending"
    }

    fun open(o: Order): Boolean = o.status == "active" || o.status == "pending_down_payment"
    fun unpaid(o: Order): List<Installment> = o.installments.filter { !isPaid(it) }
    fun overdue(o: Order): List<Installment> = if (open(o)) unpaid(o).filter { it.dueDate.isBefore(today) } else emptyList()
    fun paid(o: Order): Long = payments.filter { it.orderId == o.id && it.status == "approved" }.sumOf { it.amount }
    fun balance(o: Order): Long =
        if (o.status == "cancelled") 0 else maxOf(0, o.total + o.installments.sumOf { fee(it) } - paid(o))

    fun nextDue(o: Order): LocalDate? =
        (listOfNotNull(o.downDue.takeIf { !downPaid(o) }) + unpaid(o).map { it.dueDate }).minOrNull()

    /** Approved money goes to its target; the order turns active once the down payment is in, completed when all is paid. */
    fun apply(p: Payment) {
        val o = orders.byId(p.orderId) ?: return
        val inst = p.installmentId?.let { installment(it) }
        if (inst == null) o.downApplied += p.amount
        else {
            inst.applied += p.amount
            val fee = lateFee(inst, p.paidAt)
            if (inst.paidAt == null && inst.applied >= inst.amount + fee) {
                inst.paidAt = p.paidAt; inst.frozenFee = fee
            }
        }
        if (o.status == "pending_down_payment" && downPaid(o)) o.status = "active"
        if (o.status == "active" && o.installments.all { isPaid(it) }) o.status = "completed"
    }

    // ---- customers ---------------------------------------------------------------------------

    fun customerOrders(c: Customer): List<Order> = orders.filter { it.customerId == c.id }
    fun openBalance(c: Customer): Long = customerOrders(c).filter { open(it) }.sumOf { balance(it) }
    fun hasOverdue(c: Customer): Boolean = customerOrders(c).any { overdue(it).isNotEmpty() }
    fun angles(c: Customer): List<String> = listOf("front", "right", "left").filter { a -> captures.any { it.customerId == c.id && it.angle == a } }
    fun userOf(c: Customer): User? = users.firstOrNull { it.customerId == c.id }
    fun level(c: Customer): Level? = levels.byId(c.levelId)
    fun onTime(c: Customer): Int = customerOrders(c).flatMap { it.installments }.count { it.paidAt?.isAfter(it.dueDate) == false }
    fun lowestLevel(): Level? = levels.filter { it.isActive }.minByOrNull { it.position }

    // ---- notifications -----------------------------------------------------------------------

    fun notify(to: Collection<Long>, type: String, title: String, body: String, orderId: Long? = null,
               paymentId: Long? = null, customerId: Long? = null, key: String? = null) {
        for (u in to.distinct()) notifications += Notification(notifications.nextId(), u, type, title, body, now(), orderId, paymentId, customerId, key)
    }

    fun admins(): List<Long> = users.filter { it.role == "admin" }.map { it.id }
    fun staff(): List<Long> = users.filter { it.role != "cliente" }.map { it.id }
    fun usersOf(customerId: Long): List<Long> = users.filter { it.customerId == customerId }.map { it.id }

    /** installment_due_soon / installment_overdue, written once per instalment when its owner looks. */
    fun dueNotices(u: User) {
        val c = customers.byId(u.customerId) ?: return
        for (o in customerOrders(c).filter { open(it) }) for (i in unpaid(o)) {
            val type = when (dueStatus(i.dueDate)) { "overdue" -> "installment_overdue"; "due_soon" -> "installment_due_soon"; else -> continue }
            val key = "$type:${i.id}"
            if (notifications.any { it.userId == u.id && it.key == key }) continue
            val title = if (type == "installment_overdue") "Cuota vencida" else "Cuota por vencer"
            notify(listOf(u.id), type, title, "La cuota ${i.number} del pedido #${o.id} vence el ${i.dueDate}.", o.id, customerId = c.id, key = key)
        }
    }

    // ---- JSON shapes -------------------------------------------------------------------------

    fun ves(cents: Long): String? = settings.fxRate?.let {
        BigDecimal(cents).movePointLeft(2).multiply(BigDecimal(it)).setScale(2, RoundingMode.HALF_UP).toPlainString()
    }

    fun userJson(u: User) = obj("id" to u.id, "full_name" to u.fullName, "role" to u.role, "email" to u.email,
        "customer_id" to u.customerId, "username" to u.username)

    fun ref(c: Customer?) = obj("id" to c?.id, "full_name" to c?.fullName)
    fun levelRef(l: Level?) = l?.let { obj("id" to it.id, "position" to it.position, "name" to it.name, "symbol" to it.symbol) }

    fun customerJson(c: Customer): JsonObject {
        val l = level(c)
        val next = l?.let { cur -> levels.filter { it.isActive && it.position > cur.position }.minByOrNull { it.position } }
        val open = openBalance(c)
        val mine = customerOrders(c)
        return obj(
            "id" to c.id, "full_name" to c.fullName, "national_id" to c.nationalId, "phone" to c.phone,
            "email" to c.email, "status" to if (c.isActive) "active" else "inactive",
            "credential_expires_at" to c.credentialExpiresAt, "credential_valid" to !c.credentialExpiresAt.isBefore(today),
            "biometrics_complete" to (angles(c).size == 3), "open_balance_usd_cents" to open,
            "has_overdue_installments" to hasOverdue(c), "is_active" to c.isActive, "address" to c.address,
            "credential_number" to c.credentialNumber, "credential_issuer" to c.credentialIssuer, "created_at" to c.createdAt,
            "orders_summary" to obj("total" to mine.size, "active" to mine.count { open(it) },
                "completed" to mine.count { it.status == "completed" }),
            "level" to levelRef(l), "credit_limit_usd_cents" to l?.creditLimit,
            "available_usd_cents" to l?.let { maxOf(0, it.creditLimit - open) }, "installments_count" to l?.installmentsCount,
            "next_level" to next?.let {
                obj("name" to it.name, "symbol" to it.symbol, "on_time_installments_remaining" to maxOf(0, it.minOnTime - onTime(c)))
            },
        )
    }

    fun levelJson(l: Level) = obj("id" to l.id, "position" to l.position, "name" to l.name, "symbol" to l.symbol,
        "credit_limit_usd_cents" to l.creditLimit, "installments_count" to l.installmentsCount,
        "min_on_time_installments" to l.minOnTime, "is_active" to l.isActive)

    fun productCount(cat: Category): Int =
        products.count { it.isActive && (it.categoryId == cat.id || it.subcategoryId == cat.id) }

    fun categoryJson(cat: Category) = obj("id" to cat.id, "name" to cat.name, "slug" to cat.slug,
        "product_count" to productCount(cat), "parent_id" to cat.parentId, "sort_order" to cat.sortOrder, "is_active" to cat.isActive)

    fun productJson(p: Product) = obj("id" to p.id, "sku" to p.sku, "name" to p.name, "description" to p.description,
        "price_usd_cents" to p.price, "stock" to p.stock, "is_active" to p.isActive, "category_id" to p.categoryId,
        "subcategory_id" to p.subcategoryId, "image_url" to fileUrl(p.image), "price_ves" to ves(p.price))

    fun mediaJson(m: Media) = obj("id" to m.id, "url" to fileUrl(m.fileId), "media_type" to m.type, "position" to m.position)

    fun installmentJson(i: Installment) = obj("id" to i.id, "number" to i.number, "due_date" to i.dueDate,
        "amount_usd_cents" to i.amount, "status" to instStatus(i), "paid_at" to i.paidAt, "late_fee_usd_cents" to fee(i),
        "pending_review_amount_usd_cents" to pendingOn(i).takeIf { it > 0 }, "applied_usd_cents" to i.applied,
        "remaining_usd_cents" to remaining(i))

    fun orderJson(o: Order) = obj(
        "id" to o.id, "status" to o.status, "customer" to ref(customers.byId(o.customerId)),
        "seller" to users.byId(o.sellerId)?.let { obj("id" to it.id, "full_name" to it.fullName) },
        "items" to o.items.map {
            obj("product_id" to it.productId, "name" to it.name, "quantity" to it.qty,
                "unit_price_usd_cents" to it.unitPrice, "subtotal_usd_cents" to it.unitPrice * it.qty)
        },
        "total_usd_cents" to o.total, "down_payment_usd_cents" to o.down, "financed_usd_cents" to o.total - o.down,
        "down_payment_due_date" to o.downDue, "paid_usd_cents" to paid(o), "balance_usd_cents" to balance(o),
        "fx_rate_bs_per_usd" to o.fxRate, "created_at" to o.createdAt,
        "installments" to o.installments.map { installmentJson(it) },
    )

    fun orderSummaryJson(o: Order) = obj("id" to o.id, "status" to o.status, "customer" to ref(customers.byId(o.customerId)),
        "total_usd_cents" to o.total, "balance_usd_cents" to balance(o), "overdue_installments" to overdue(o).size,
        "next_due_date" to if (open(o)) nextDue(o) else null, "created_at" to o.createdAt)

    fun paymentJson(p: Payment): JsonObject {
        val o = orders.byId(p.orderId)
        val i = p.installmentId?.let { installment(it) }
        return obj("id" to p.id, "order_id" to p.orderId, "customer_name" to customers.byId(o?.customerId)?.fullName.orEmpty(),
            "amount_usd_cents" to p.amount, "currency_paid" to p.currency, "amount_ves" to p.amountVes, "method" to p.method,
            "reference" to p.reference, "status" to p.status, "receipt_url" to "/api/v1/payments/${p.id}/receipt",
            "created_at" to p.createdAt, "installment_number" to i?.number, "paid_at" to p.paidAt, "origin_bank" to p.originBank,
            "bank_code" to p.bankCode, "installment_amount_usd_cents" to (i?.amount ?: o?.down),
            "installment_remaining_usd_cents" to (i?.let { remaining(it) } ?: o?.let { maxOf(0, it.down - it.downApplied) }),
            "is_down_payment" to (p.installmentId == null), "reason" to p.reason)
    }

    fun accountJson(a: PaymentAccount) = obj("id" to a.id, "account_type" to a.type, "bank_name" to a.bankName,
        "bank_code" to a.bankCode, "holder_name" to a.holderName, "holder_document" to a.holderDocument,
        "account_number" to a.accountNumber, "currency" to a.currency, "is_active" to a.isActive)

    fun settingsJson() = with(settings) {
        obj("down_payment_pct" to downPaymentPct, "installments_count" to installmentsCount,
            "installment_frequency" to frequency, "fx_rate_bs_per_usd" to fxRate, "fx_updated_at" to fxUpdatedAt,
            "fx_updated_by" to fxUpdatedBy, "late_fee_type" to lateFeeType, "late_fee_value" to lateFeeValue,
            "late_fee_grace_days" to graceDays, "late_fee_accrual" to accrual, "smtp_host" to smtpHost,
            "smtp_port" to smtpPort, "smtp_username" to smtpUsername, "smtp_from_email" to smtpFromEmail,
            "smtp_use_tls" to smtpUseTls, "smtp_configured" to smtpConfigured)
    }

    fun notificationJson(n: Notification) = obj("type" to n.type, "title" to n.title, "body" to n.body, "at" to n.at,
        "order_id" to n.orderId, "payment_id" to n.paymentId, "customer_id" to n.customerId, "unread" to n.unread)
}
