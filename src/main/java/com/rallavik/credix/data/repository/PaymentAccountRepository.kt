package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.PaymentAccountDto

/** Cuentas donde los clientes pagan: lista (formulario de pago) y administración. */
interface PaymentAccountRepository {
    /** A null [active] lists every account, active or not. */
    suspend fun list(active: Boolean? = null): Result<List<PaymentAccountDto>>

    suspend fun create(
        accountType: String,
        bankName: String?,
        bankCode: String?,
        holderName: String,
        holderDocument: String?,
        accountNumber: String?,
        currency: String
    ): Result<PaymentAccountDto>

    /** Null arguments are left out of the change. */
    suspend fun update(
        accountId: Long,
        accountType: String? = null,
        bankName: String? = null,
        bankCode: String? = null,
        holderName: String? = null,
        holderDocument: String? = null,
        accountNumber: String? = null,
        currency: String? = null,
        isActive: Boolean? = null
    ): Result<PaymentAccountDto>

    suspend fun delete(accountId: Long): Result<Unit>
}
