/*
 * Declares the customer directory operations as suspend functions returning Result. A companion
 * constant supplies the default page size.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.BiometricsListResponseDto
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.dto.PaginatedResponse

/** Búsqueda paginada de clientes, perfil, acceso, credencial y biometría. */
interface CustomerDirectoryRepository {
    /**
     * Both query and cursor are nullable. A caller that omits cursor and limit sends null and
     * DEFAULT_PAGE_SIZE, which is 20.
     */
    suspend fun searchCustomers(
        query: String?,
        cursor: String? = null,
        limit: Int = DEFAULT_PAGE_SIZE,
    ): Result<PaginatedResponse<CustomerDto>>

    suspend fun getCustomer(customerId: Long): Result<CustomerDto>

    suspend fun setAccess(customerId: Long, isActive: Boolean): Result<CustomerDto>

    /**
     * Only expiresAt is required. The credential number and issuer default to null.
     */
    suspend fun renewCredential(
        customerId: Long,
        expiresAt: String,
        credentialNumber: String? = null,
        credentialIssuer: String? = null,
    ): Result<CustomerDto>

    suspend fun getBiometrics(customerId: Long): Result<BiometricsListResponseDto>

    companion object {
        /** Tamaño de página por defecto en la búsqueda. */
        const val DEFAULT_PAGE_SIZE = 20
    }
}
