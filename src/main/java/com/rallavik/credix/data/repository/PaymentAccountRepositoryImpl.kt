/*
 * Implements PaymentAccountRepository by forwarding each operation to ApiService through
 * safeApiCall or safeUnitApiCall, passing them the shared Json instance so every method returns a
 * Result. Create and update copy their arguments into request DTOs, and list unwraps the response
 * to its items.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.PaymentAccountCreateRequestDto
import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.data.network.dto.PaymentAccountPatchRequestDto
import com.rallavik.credix.data.network.safeApiCall
import com.rallavik.credix.data.network.safeUnitApiCall
import kotlinx.serialization.json.Json

class PaymentAccountRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : PaymentAccountRepository {

    /**
     * Result.map changes only a success, pulling the items list out of the response, while a
     * failure passes through unchanged. A null active is forwarded as is to getPaymentAccounts.
     */
    override suspend fun list(active: Boolean?): Result<List<PaymentAccountDto>> =
        safeApiCall(json) { api.getPaymentAccounts(active = active) }
            .map { it.items }

    /**
     * accountType, holderName and currency are required; the other fields are nullable and copied
     * unchanged into the create request.
     */
    override suspend fun create(
        accountType: String,
        bankName: String?,
        bankCode: String?,
        holderName: String,
        holderDocument: String?,
        accountNumber: String?,
        currency: String
    ): Result<PaymentAccountDto> = safeApiCall(json) {
        api.createPaymentAccount(
            PaymentAccountCreateRequestDto(
                accountType = accountType,
                bankName = bankName,
                bankCode = bankCode,
                holderName = holderName,
                holderDocument = holderDocument,
                accountNumber = accountNumber,
                currency = currency
            )
        )
    }

    /**
     * Every field but accountId is nullable and is copied as given into
     * PaymentAccountPatchRequestDto, while accountId goes to updatePaymentAccount as a separate
     * argument.
     */
    override suspend fun update(
        accountId: Long,
        accountType: String?,
        bankName: String?,
        bankCode: String?,
        holderName: String?,
        holderDocument: String?,
        accountNumber: String?,
        currency: String?,
        isActive: Boolean?
    ): Result<PaymentAccountDto> = safeApiCall(json) {
        api.updatePaymentAccount(
            accountId,
            PaymentAccountPatchRequestDto(
                accountType = accountType,
                bankName = bankName,
                bankCode = bankCode,
                holderName = holderName,
                holderDocument = holderDocument,
                accountNumber = accountNumber,
                currency = currency,
                isActive = isActive
            )
        )
    }

    /**
     * safeUnitApiCall is used because no account is read back, so the Result carries only success
     * or failure.
     */
    override suspend fun delete(accountId: Long): Result<Unit> =
        safeUnitApiCall(json) { api.deletePaymentAccount(accountId) }
}
