/*
 * Implements the payment repository by turning caller arguments into ApiService calls, each run
 * through safeApiCall with the shared Json instance so the caller gets a Result. Submitting a
 * payment builds a multipart request: the receipt file is one part and each scalar field becomes a
 * plain-text part, with optional fields passed as null. Listing forwards filters, cursor and page
 * size unchanged. Approval and rejection send the same review request, differing only in action
 * and optional reason.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.dto.PaymentCreateResponseDto
import com.rallavik.credix.data.network.dto.PaymentListItemDto
import com.rallavik.credix.data.network.dto.PaymentReviewRequestDto
import com.rallavik.credix.data.network.dto.PaymentReviewResponseDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

class PaymentRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : PaymentRepository {

    override suspend fun submitPayment(
        orderId: Long,
        installmentIds: List<Long>,
        includeDownPayment: Boolean,
        amountUsdCents: Long,
        currencyPaid: String,
        amountVes: String?,
        method: String,
        reference: String,
        paidAt: String?,
        originBank: String?,
        bankCode: String?,
        receiptFile: File
    ): Result<PaymentCreateResponseDto> {
        // Lowercasing lets "PNG" match too; any other extension, such as "jpg" or "pdf", is
        // labelled image/jpeg.
        val extension = receiptFile.extension.lowercase()
        val mimeType = if (extension == "png") "image/png" else "image/jpeg"
        val fileBody = receiptFile.asRequestBody(mimeType.toMediaType())
        // The server reads the receipt from the part named "file", keeping the file's own name.
        val filePart = MultipartBody.Part.createFormData("file", receiptFile.name, fileBody)

        // Several installments are sent as repeated parts; a single one goes in its own field
        val installmentIdParts = if (installmentIds.size > 1) {
            // For ids [4, 7, 9] this yields three parts, all named installment_ids.
            installmentIds.map { id ->
                MultipartBody.Part.createFormData("installment_ids", id.toString())
            }
        } else {
            // With zero or one id no repeated parts are sent.
            emptyList()
        }

        return safeApiCall(json) {
            api.createPayment(
                orderId = orderId.toString().toTextBody(),
                installmentId = installmentIds.singleOrNull()?.toString()?.toTextBody(),
                installmentIds = installmentIdParts,
                includeDownPayment = includeDownPayment.toString().toTextBody(),
                amountUsdCents = amountUsdCents.toString().toTextBody(),
                currencyPaid = currencyPaid.toTextBody(),
                amountVes = amountVes?.toTextBody(),
                method = method.toTextBody(),
                reference = reference.toTextBody(),
                paidAt = paidAt?.toTextBody(),
                originBank = originBank?.toTextBody(),
                bankCode = bankCode?.toTextBody(),
                file = filePart
            )
        }
    }

    override suspend fun getPayments(
        status: String?,
        orderId: Long?,
        cursor: String?,
        limit: Int
    ): Result<PaginatedResponse<PaymentListItemDto>> {
        return safeApiCall(json) {
            api.getPayments(
                status = status,
                orderId = orderId,
                limit = limit,
                cursor = cursor
            )
        }
    }

    override suspend fun approvePayment(paymentId: Long): Result<PaymentReviewResponseDto> {
        return safeApiCall(json) {
            // Approval carries no reason; only the action string differs from rejection.
            api.reviewPayment(paymentId, PaymentReviewRequestDto(action = "approved"))
        }
    }

    /**
     * A null reason is passed through in the request DTO as is.
     */
    override suspend fun rejectPayment(paymentId: Long, reason: String?): Result<PaymentReviewResponseDto> {
        return safeApiCall(json) {
            api.reviewPayment(
                paymentId,
                PaymentReviewRequestDto(action = "rejected", reason = reason)
            )
        }
    }

    /**
     * Wraps each scalar form value as a text/plain part for the multipart call.
     */
    private fun String.toTextBody(): RequestBody {
        return this.toRequestBody("text/plain".toMediaType())
    }
}
