/*
 * Declares the payment operations, each returning a Result: submitting a payment with a receipt
 * file against installments of an order, listing payments a page at a time by cursor, and
 * approving or rejecting one payment by id.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.PaymentCreateResponseDto
import com.rallavik.credix.data.network.dto.PaymentListItemDto
import com.rallavik.credix.data.network.dto.PaymentReviewResponseDto
import java.io.File

interface PaymentRepository {

    /**
     * receiptFile has no default and comes after includeDownPayment and bankCode, which do; a
     * caller who skips either of those must pass receiptFile by name.
     */
    suspend fun submitPayment(
        orderId: Long,
        installmentIds: List<Long>,
        includeDownPayment: Boolean = false,
        amountUsdCents: Long,
        currencyPaid: String,
        amountVes: String?,
        method: String,
        reference: String,
        paidAt: String?,
        originBank: String?,
        bankCode: String? = null,
        receiptFile: File
    ): Result<PaymentCreateResponseDto>

    /**
     * Every filter defaults to null and limit to DEFAULT_PAGE_SIZE, so a bare call asks for 20
     * payments.
     */
    suspend fun getPayments(
        status: String? = null,
        orderId: Long? = null,
        cursor: String? = null,
        limit: Int = DEFAULT_PAGE_SIZE
    ): Result<PaginatedResponse<PaymentListItemDto>>

    suspend fun approvePayment(paymentId: Long): Result<PaymentReviewResponseDto>

    /**
     * reason is nullable, so a rejection can be sent without one.
     */
    suspend fun rejectPayment(
        paymentId: Long,
        reason: String?
    ): Result<PaymentReviewResponseDto>

    companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
