/*
 * Builds the string routes used for navigation: a fixed auth graph, plus per-role routes that
 * start with the role name. Each "Pattern" function gives a template with {arg} placeholders for
 * registering a destination. Its matching builder fills in real ids, so both must keep the same
 * path shape. rootRouteForRole picks a role's root graph or falls back to auth.
 */
package com.rallavik.credix.ui.nav

object CredixRoutes {

    const val AUTH_GRAPH = "auth"
    const val LOGIN = "auth/login"
    const val SIGNUP = "auth/signup"
    const val CLAIM_ACCOUNT = "auth/claim-account"

    const val ROLE_CLIENTE = "cliente"
    const val ROLE_VENDEDOR = "vendedor"
    const val ROLE_ADMIN = "admin"
    /**
     * Graph root for a role, e.g. "role/vendedor"; it is separate from home(role), which gives
     * "vendedor/home".
     */
    fun roleRoot(role: String) = "role/$role"

    fun home(role: String) = "$role/home"
    fun catalog(role: String) = "$role/catalog"
    const val PRODUCT_ID_ARG = "productId"
    fun productDetailPattern(role: String) = "$role/catalog/{$PRODUCT_ID_ARG}"
    fun productDetail(role: String, productId: Long) = "$role/catalog/$productId"
    fun cart(role: String) = "$role/cart"

    const val CUSTOMER_ID_ARG = "customerId"
    fun registerCustomer(role: String) = "$role/customers/new"
    fun biometricsPattern(role: String) = "$role/customers/{$CUSTOMER_ID_ARG}/biometrics"
    fun biometrics(role: String, customerId: Long) = "$role/customers/$customerId/biometrics"

    fun checkout(role: String) = "$role/checkout"
    fun customerPicker(role: String) = "$role/checkout/customer"

    const val ORDER_ID_ARG = "orderId"
    const val PAYMENT_ID_ARG = "paymentId"
    const val INSTALLMENTS_ARG = "installments"
    const val INCLUDE_DOWN_PAYMENT_ARG = "include_down_payment"
    fun orders(role: String) = "$role/orders"
    fun orderDetailPattern(role: String) = "$role/orders/{$ORDER_ID_ARG}"
    fun orderDetail(role: String, orderId: Long) = "$role/orders/$orderId"
    fun upcomingPayments(role: String) = "$role/installments/upcoming"
    /**
     * Both query keys appear as placeholders here, and submitPayment always emits both keys, so
     * built routes keep this pattern's shape.
     */
    fun submitPaymentPattern(role: String): String =
        "$role/orders/{$ORDER_ID_ARG}/payments/new" +
            "?$INSTALLMENTS_ARG={$INSTALLMENTS_ARG}" +
            "&$INCLUDE_DOWN_PAYMENT_ARG={$INCLUDE_DOWN_PAYMENT_ARG}"

    fun submitPayment(
        role: String,
        orderId: Long,
        installmentIds: Collection<Long> = emptyList(),
        includeDownPayment: Boolean = false,
    ): String {
        // Ids are comma-joined, e.g. [3, 7] gives "3,7", so the query is "installments=3,7"; an
        // empty list gives "installments=".
        val encoded = installmentIds.joinToString(",")
        return "$role/orders/$orderId/payments/new" +
            "?$INSTALLMENTS_ARG=$encoded" +
            "&$INCLUDE_DOWN_PAYMENT_ARG=$includeDownPayment"
    }

    /**
     * Reverses submitPayment's encoding: null or "" split to [""], which fails toLongOrNull and
     * yields an empty set; "3, x,7,3" gives {3, 7}, trimming spaces, dropping non-numbers and
     * merging duplicates.
     */
    fun installmentsFromArg(raw: String?): Set<Long> =
        (raw ?: "")
            .split(",")
            .mapNotNull { it.trim().toLongOrNull() }
            .toSet()

    fun paymentApproval(role: String) = "$role/payments/pending"
    fun overdueCustomers(role: String) = "$role/customers/overdue"
    fun adminSettings(role: String) = "$role/settings"
    fun adminProducts(role: String) = "$role/products/admin"
    fun adminCategories(role: String) = "$role/categories/admin"
    fun adminPaymentAccounts(role: String) = "$role/payment-accounts/admin"
    fun adminLevels(role: String) = "$role/levels/admin"
    fun notifications(role: String) = "$role/notifications"
    fun clients(role: String) = "$role/clients"
    fun customerDetail(role: String, customerId: Long) = "$role/clients/$customerId"
    fun customerDetailPattern(role: String) = "$role/clients/{$CUSTOMER_ID_ARG}"
    fun profile(role: String) = "$role/profile"
}

/**
 * Only the three role constants map to a role root, e.g. "cliente" gives "role/cliente"; null or
 * any other string gives "auth".
 */
fun rootRouteForRole(role: String?): String = when (role) {
    CredixRoutes.ROLE_CLIENTE -> CredixRoutes.roleRoot(CredixRoutes.ROLE_CLIENTE)
    CredixRoutes.ROLE_VENDEDOR -> CredixRoutes.roleRoot(CredixRoutes.ROLE_VENDEDOR)
    CredixRoutes.ROLE_ADMIN -> CredixRoutes.roleRoot(CredixRoutes.ROLE_ADMIN)
    else -> CredixRoutes.AUTH_GRAPH
}
