// Stand-in API server (stubs/server), the seed: what the server holds after start() and reset(),
// enough to try every job from the start. Dates are relative to today, so due, due-soon and overdue
// instalments stay so on any day. The constants are what tests refer to. Images are small PNGs
// drawn here.
package com.rallavik.credix.stubs.server

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object Seed {
    const val ADMIN = "admin"
    const val ADMIN_PASSWORD = "Admin1234"
    const val ADMIN_NAME = "Ana Rivas"
    const val VENDEDOR = "vendedor"
    const val VENDEDOR_PASSWORD = "Vendedor1234"
    const val VENDEDOR_NAME = "Víctor Salas"

    /** cliente: María Pérez, level Plata, credential valid, face complete; two orders (below). */
    const val CLIENTE = "cliente"
    const val CLIENTE_PASSWORD = "Cliente1234"
    const val CLIENTE_NAME = "María Pérez"
    const val CLIENTE_NATIONAL_ID = "V12345678"
    const val CLIENTE_CUSTOMER_ID = 1L

    /** José Rodríguez: credential expired 10 days ago (CREDENTIAL_EXPIRED); login jose / Jose1234. */
    const val EXPIRED_CUSTOMER_ID = 2L
    const val EXPIRED_NAME = "José Rodríguez"
    const val EXPIRED_NATIONAL_ID = "V14555666"
    const val EXPIRED_LOGIN = "jose"
    const val EXPIRED_PASSWORD = "Jose1234"

    /** Carlos Gómez: no face captures (BIOMETRICS_INCOMPLETE, face capture job); login carlos / Carlos1234. */
    const val NO_BIOMETRICS_CUSTOMER_ID = 3L
    const val NO_BIOMETRICS_NAME = "Carlos Gómez"
    const val NO_BIOMETRICS_NATIONAL_ID = "V16777888"
    const val NO_BIOMETRICS_LOGIN = "carlos"
    const val NO_BIOMETRICS_PASSWORD = "Carlos1234"

    /** Luisa Fernández: 3 overdue instalments with late fees, e-mail on file; login luisa / Luisa1234. */
    const val OVERDUE_CUSTOMER_ID = 4L
    const val OVERDUE_NAME = "Luisa Fernández"
    const val OVERDUE_NATIONAL_ID = "V18999000"
    const val OVERDUE_LOGIN = "luisa"
    const val OVERDUE_PASSWORD = "Luisa1234"

    /** Pedro Suárez: a customer with no account yet (claim-account). */
    const val CLAIM_CUSTOMER_ID = 5L
    const val CLAIM_NAME = "Pedro Suárez"
    const val CLAIM_NATIONAL_ID = "V20111222"
    const val CLAIM_PHONE = "04141234567"

    /** Rosa Díaz: access switched off (CUSTOMER_INACTIVE); login rosa / Rosa1234. */
    const val INACTIVE_CUSTOMER_ID = 6L
    const val INACTIVE_NAME = "Rosa Díaz"
    const val INACTIVE_LOGIN = "rosa"
    const val INACTIVE_PASSWORD = "Rosa1234"

    /** Levels: Bronce (id 1, has customers: LEVEL_HAS_CUSTOMERS), Plata (2), Oro (3), Diamante (4, no customers). */
    const val LEVEL_WITH_CUSTOMERS_ID = 1L
    const val LEVEL_WITH_CUSTOMERS_NAME = "Bronce"
    const val LEVEL_WITH_CUSTOMERS_COUNT = 5
    const val LEVEL_EMPTY_ID = 4L
    const val LEVEL_EMPTY_NAME = "Diamante"

    /** Categories 1-4 with subcategories 5-12; Decoración (12) holds no products. */
    const val CATEGORY_ELECTRO_ID = 1L
    const val CATEGORY_ELECTRO_NAME = "Electrodomésticos"
    const val CATEGORY_TECH_ID = 2L
    const val CATEGORY_TECH_NAME = "Tecnología"
    const val SUBCATEGORY_PHONES_ID = 7L
    const val SUBCATEGORY_PHONES_NAME = "Celulares"
    const val SUBCATEGORY_EMPTY_ID = 12L
    const val SUBCATEGORY_EMPTY_NAME = "Decoración"

    /** 24 products; 22 active with stock (the catalogue's first page holds 20). */
    const val PRODUCT_COUNT = 24
    const val PRODUCT_ID = 1L
    const val PRODUCT_NAME = "Licuadora Oster 600 W"
    const val PRODUCT_PRICE_USD_CENTS = 8999L
    const val PRODUCT_STOCK_ONE_ID = 9L
    const val PRODUCT_STOCK_ONE_NAME = "Xiaomi Redmi Note 13"
    const val PRODUCT_OUT_OF_STOCK_ID = 18L
    const val PRODUCT_OUT_OF_STOCK_NAME = "Colchón ortopédico matrimonial"
    const val PRODUCT_INACTIVE_ID = 24L
    const val PRODUCT_INACTIVE_NAME = "Televisor Samsung 55\" 4K"

    /** María's active order: down payment and 2 instalments paid, instalment 3 due in 4 days with a receipt under review. */
    const val ORDER_ACTIVE_ID = 1L
    /** María's order created yesterday, waiting for its down payment. */
    const val ORDER_PENDING_DOWN_ID = 2L
    /** Luisa's order: instalments 2-4 overdue, a receipt under review for instalment 2. */
    const val ORDER_OVERDUE_ID = 3L
    /** José's order, all paid (completed). */
    const val ORDER_COMPLETED_ID = 4L

    /** Receipts under review (admin queue): María's (instalment 3 of order 1) and Luisa's (instalment 2 of order 3). */
    const val PAYMENT_PENDING_ID = 1L
    const val PAYMENT_PENDING_OVERDUE_ID = 2L
    const val PENDING_PAYMENTS = 2

    const val FX_RATE = "36.50"
    const val DOWN_PAYMENT_PCT = 30
    const val BANK_CODE = "0134"
    const val BANK_NAME = "Banesco"
    const val ACTIVE_PAYMENT_ACCOUNTS = 3

    internal fun fill(db: Store) {
        val t = db.today
        fun stamp(d: LocalDate) = stamp(d.atTime(10, 0).atOffset(OffsetDateTime.now().offset))

        db.settings = Settings(DOWN_PAYMENT_PCT, 6, "biweekly", FX_RATE, stamp(t.minusDays(2)), ADMIN_NAME,
            lateFeeType = "percentage", lateFeeValue = 500, graceDays = 3, accrual = "once")
        db.fxHistory += FxChange("35.80", ADMIN_NAME, stamp(t.minusDays(9)))
        db.fxHistory += FxChange(FX_RATE, ADMIN_NAME, stamp(t.minusDays(2)))
        db.banks += listOf("0102" to "Banco de Venezuela", "0104" to "Venezolano de Crédito", "0105" to "Mercantil",
            "0108" to "Provincial", "0114" to "Bancaribe", BANK_CODE to BANK_NAME, "0151" to "BFC", "0172" to "Bancamiga",
            "0191" to "BNC")
        db.accounts += PaymentAccount(1, "pago_movil", BANK_NAME, BANK_CODE, "Credix C.A.", "J-50123456-7", "04141112233", "VES")
        db.accounts += PaymentAccount(2, "transferencia", "Mercantil", "0105", "Credix C.A.", "J-50123456-7", "01050123450123456789", "VES")
        db.accounts += PaymentAccount(3, "zelle", null, null, "Credix LLC", null, "pagos@credix.test", "USD")
        db.accounts += PaymentAccount(4, "efectivo", null, null, "Credix C.A.", null, null, "USD", isActive = false)

        db.levels += Level(1, 1, "Bronce", "🥉", 50_000, 4, 0)
        db.levels += Level(2, 2, "Plata", "🥈", 200_000, 6, 4)
        db.levels += Level(3, 3, "Oro", "🥇", 500_000, 8, 12)
        db.levels += Level(4, 4, "Diamante", "💎", 1_000_000, 12, 24)

        fun customer(name: String, nid: String, phone: String, email: String?, expires: LocalDate, level: Long, faces: Boolean, active: Boolean = true) =
            Customer(db.customers.nextId(), name, nid, phone, email, "Av. Bolívar ${db.customers.size + 10}, Valencia",
                "CR-${nid.drop(1)}", "SAIME", expires, level, stamp(t.minusDays(200)), active).also { c ->
                db.customers += c
                if (faces) for ((i, a) in listOf("front", "right", "left").withIndex())
                    db.captures += Capture(db.captures.nextId(), c.id, a, 0.95 - i * 0.02, c.createdAt, db.addFile("image/png", png(0xC8A27A)))
            }
        val maria = customer(CLIENTE_NAME, CLIENTE_NATIONAL_ID, "04141112222", "maria.perez@correo.test", t.plusYears(2), 2, true)
        maria.credentialPhoto = db.addFile("image/png", png(0x3F7CAC))
        val jose = customer(EXPIRED_NAME, EXPIRED_NATIONAL_ID, "04241239876", "jose.rodriguez@correo.test", t.minusDays(10), 1, true)
        val carlos = customer(NO_BIOMETRICS_NAME, NO_BIOMETRICS_NATIONAL_ID, "04121234321", null, t.plusDays(400), 1, false)
        val luisa = customer(OVERDUE_NAME, OVERDUE_NATIONAL_ID, "04161230000", "luisa.fernandez@correo.test", t.plusDays(300), 1, true)
        customer(CLAIM_NAME, CLAIM_NATIONAL_ID, CLAIM_PHONE, null, t.plusDays(500), 1, true)
        val rosa = customer(INACTIVE_NAME, "V22333444", "04269876543", null, t.plusDays(250), 1, true, active = false)

        db.users += User(1, ADMIN, ADMIN_PASSWORD, ADMIN_NAME, "admin", "admin@credix.test")
        db.users += User(2, VENDEDOR, VENDEDOR_PASSWORD, VENDEDOR_NAME, "vendedor", "ventas@credix.test")
        db.users += User(3, CLIENTE, CLIENTE_PASSWORD, CLIENTE_NAME, "cliente", maria.email, maria.id)
        db.users += User(4, EXPIRED_LOGIN, EXPIRED_PASSWORD, EXPIRED_NAME, "cliente", jose.email, jose.id)
        db.users += User(5, NO_BIOMETRICS_LOGIN, NO_BIOMETRICS_PASSWORD, NO_BIOMETRICS_NAME, "cliente", null, carlos.id)
        db.users += User(6, OVERDUE_LOGIN, OVERDUE_PASSWORD, OVERDUE_NAME, "cliente", luisa.email, luisa.id)
        db.users += User(7, INACTIVE_LOGIN, INACTIVE_PASSWORD, INACTIVE_NAME, "cliente", null, rosa.id)

        for ((i, c) in listOf("Electrodomésticos", "Tecnología", "Hogar", "Motos").withIndex())
            db.categories += Category(i + 1L, c, fold(c), null, i + 1)
        for ((i, s) in listOf(1 to "Cocina", 1 to "Lavado", 2 to "Celulares", 2 to "Computadoras", 2 to "Audio y TV",
            3 to "Muebles", 3 to "Colchones", 3 to "Decoración").withIndex())
            db.categories += Category(i + 5L, s.second, fold(s.second).replace(' ', '-'), s.first.toLong(), i + 1)

        // sku, name, description, price, stock, category, subcategory, colour of its picture
        val catalog = listOf(
            listOf("LIC-001", PRODUCT_NAME, "Licuadora de vaso de vidrio, 3 velocidades.", 8999, 12, 1, 5, 0xD94F3D),
            listOf("CAF-002", "Cafetera Oster 12 tazas", "Cafetera de goteo programable.", 4599, 8, 1, 5, 0x6B4226),
            listOf("MIC-003", "Microondas Samsung 20 L", "Microondas con grill y descongelado rápido.", 12900, 6, 1, 5, 0x9E9E9E),
            listOf("NEV-004", "Nevera Samsung 14 pies", "Nevera no frost con dispensador.", 74900, 3, 1, 5, 0xB0BEC5),
            listOf("COC-005", "Cocina Mabe 4 hornillas", "Cocina a gas con horno.", 32900, 4, 1, 5, 0x424242),
            listOf("LAV-006", "Lavadora LG 12 kg", "Lavadora automática carga superior.", 52900, 5, 1, 6, 0x90CAF9),
            listOf("SEC-007", "Secadora Whirlpool 15 kg", "Secadora eléctrica de carga frontal.", 48900, 2, 1, 6, 0x78909C),
            listOf("CEL-008", "Samsung Galaxy A15", "128 GB, cámara de 50 MP.", 17900, 20, 2, 7, 0x1E88E5),
            listOf("CEL-009", PRODUCT_STOCK_ONE_NAME, "256 GB, pantalla AMOLED.", 21900, 1, 2, 7, 0xFB8C00),
            listOf("CEL-010", "Motorola Moto G24", "128 GB, batería de 5000 mAh.", 13900, 10, 2, 7, 0x5E35B1),
            listOf("LAP-011", "Laptop Lenovo IdeaPad 15", "Ryzen 5, 8 GB RAM, 512 GB SSD.", 54900, 4, 2, 8, 0x37474F),
            listOf("TAB-012", "Tablet Samsung Galaxy Tab A9", "Pantalla de 8,7 pulgadas.", 19900, 7, 2, 8, 0x546E7A),
            listOf("TV-013", "Televisor TCL 43\" Smart", "Full HD con Google TV.", 29900, 6, 2, 9, 0x263238),
            listOf("COR-014", "Corneta JBL Flip 6", "Portátil, resistente al agua.", 11900, 9, 2, 9, 0x00897B),
            listOf("SOF-015", "Sofá 3 puestos gris", "Tapizado en tela, patas de madera.", 39900, 2, 3, 10, 0x8D8D8D),
            listOf("COM-016", "Juego de comedor 4 sillas", "Mesa de madera maciza.", 34900, 3, 3, 10, 0xA1887F),
            listOf("CAM-017", "Cama matrimonial con base", "Base de madera con cabecero.", 27900, 2, 3, 10, 0x795548),
            listOf("COL-018", PRODUCT_OUT_OF_STOCK_NAME, "Colchón de resortes ortopédico.", 25900, 0, 3, 11, 0xE0E0E0),
            listOf("ALM-019", "Almohadas viscoelásticas (par)", "Juego de dos almohadas.", 3900, 15, 3, 11, 0xF5F5F5),
            listOf("MOT-020", "Moto Bera SBR 150", "Motocicleta 150 cc, 5 velocidades.", 129900, 2, 4, 0, 0xC62828),
            listOf("MOT-021", "Casco integral certificado", "Casco con visor antiempañante.", 4900, 12, 4, 0, 0x212121),
            listOf("VEN-022", "Ventilador de pie 18\"", "Tres velocidades, oscilante.", 3599, 14, 1, 0, 0x4FC3F7),
            listOf("AIR-023", "Aire acondicionado 12000 BTU", "Split inverter de bajo consumo.", 38900, 3, 1, 0, 0xE3F2FD),
            listOf("TV-024", PRODUCT_INACTIVE_NAME, "UHD con HDR, fuera de catálogo.", 69900, 2, 2, 9, 0x0D47A1),
        )
        for ((i, r) in catalog.withIndex()) db.products += Product(i + 1L, r[0] as String, r[1] as String, r[2] as String,
            (r[3] as Int).toLong(), r[4] as Int, i + 1L != PRODUCT_INACTIVE_ID, (r[5] as Int).toLong(),
            (r[6] as Int).toLong().takeIf { it > 0 }, db.addFile("image/png", png(r[7] as Int)))

        val p = { id: Long -> db.products.byId(id)!! }
        val receipt = db.addFile("image/png", png(0xFFFFFF))
        fun pay(o: Order, number: Int?, paidAt: LocalDate, approved: Boolean, amount: Long? = null): Payment {
            val inst = number?.let { n -> o.installments.first { it.number == n } }
            val pm = Payment(db.payments.nextId(), o.id, inst?.id, amount ?: inst?.let { it.amount + db.lateFee(it, paidAt) } ?: o.down,
                "USD", null, "zelle", "ZL${100_000 + db.payments.size}", paidAt, null, null, receipt, stamp(paidAt))
            db.payments += pm
            if (approved) { pm.status = "approved"; db.apply(pm) }
            return pm
        }
        val vid = 2L
        val o1 = db.newOrder(maria, vid, listOf(p(1L) to 1, p(8L) to 1), t.minusDays(38), stamp(t.minusDays(38)))
        val o2 = db.newOrder(maria, null, listOf(p(15L) to 1), t.minusDays(1), stamp(t.minusDays(1)))
        val o3 = db.newOrder(luisa, vid, listOf(p(6L) to 1), t.minusDays(60), stamp(t.minusDays(60)))
        val o4 = db.newOrder(jose, vid, listOf(p(1L) to 1), t.minusDays(120), stamp(t.minusDays(120)))
        pay(o1, 3, t.minusDays(1), approved = false)
        pay(o3, 2, t.minusDays(2), approved = false)
        pay(o1, null, t.minusDays(38), true); pay(o1, 1, t.minusDays(25), true); pay(o1, 2, t.minusDays(11), true)
        pay(o3, null, t.minusDays(60), true); pay(o3, 1, t.minusDays(47), true)
        pay(o4, null, t.minusDays(120), true)
        for (n in 1..o4.installments.size) pay(o4, n, o4.installments[n - 1].dueDate.minusDays(1), true)

        val admin = listOf(1L)
        db.notify(listOf(3L), "payment_approved", "Pago aprobado", "Tu pago de la cuota 2 del pedido #${o1.id} fue aprobado.", o1.id, 5, maria.id)
        db.notify(admin, "customer_registered", "Nuevo cliente", "$VENDEDOR_NAME registró a ${carlos.fullName}.", customerId = carlos.id)
        db.notifications.forEach { it.unread = false }
        db.notify(listOf(3L) + admin, "order_created", "Pedido #${o2.id} creado",
            "${maria.fullName}: pedido por ${usd(o2.total)}, inicial ${usd(o2.down)}.", o2.id, customerId = maria.id)
        db.notify(admin, "payment_submitted", "Nuevo comprobante", "${maria.fullName} reportó un pago del pedido #${o1.id}.", o1.id, 1, maria.id)
        db.notify(admin, "payment_submitted", "Nuevo comprobante", "${luisa.fullName} reportó un pago del pedido #${o3.id}.", o3.id, 2, luisa.id)
    }
}

/** A square PNG of one colour with a white disc in the middle, for seeded product and face pictures. */
internal fun png(rgb: Int, size: Int = 96): ByteArray {
    val raw = ByteArrayOutputStream()
    for (y in 0 until size) {
        raw.write(0)
        for (x in 0 until size) {
            val dx = x - size / 2
            val dy = y - size / 2
            val c = if (dx * dx + dy * dy < size * size / 12) 0xFFFFFF else rgb
            raw.write(c shr 16 and 255); raw.write(c shr 8 and 255); raw.write(c and 255)
        }
    }
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val body = type.toByteArray() + data
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(body)
        out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(body) }.value.toInt()).array())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", ByteArrayOutputStream().also { b -> DeflaterOutputStream(b).use { it.write(raw.toByteArray()) } }.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
