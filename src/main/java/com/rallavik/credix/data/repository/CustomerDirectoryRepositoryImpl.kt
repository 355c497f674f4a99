/*
 * Wraps each customer-directory call on ApiService in safeApiCall with the injected Json, so
 * callers get a Result rather than the raw call. No state is kept between calls; each method maps
 * its arguments onto one endpoint.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.BiometricsListResponseDto
import com.rallavik.credix.data.network.dto.CustomerAccessRequestDto
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.dto.CustomerUpdateRequestDto
import com.rallavik.credix.data.network.dto.PaginatedResponse
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

class CustomerDirectoryRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : CustomerDirectoryRepository {

    /**
     * Query, cursor and limit go to getCustomers unchanged, nulls included, with no defaults added
     * here.
     */
    override suspend fun searchCustomers(query: String?, cursor: String?, limit: Int): Result<PaginatedResponse<CustomerDto>> =
        safeApiCall(json) { api.getCustomers(query = query, limit = limit, cursor = cursor) }

    override suspend fun getCustomer(customerId: Long): Result<CustomerDto> =
        safeApiCall(json) { api.getCustomer(customerId) }

    override suspend fun renewCredential(
        customerId: Long,
        expiresAt: String,
        credentialNumber: String?,
        credentialIssuer: String?
    ): Result<CustomerDto> = safeApiCall(json) {
        // Only the three credential fields go into the update body; the new expiry is always sent,
        // while number and issuer may be null.
        api.updateCustomer(
            customerId,
            CustomerUpdateRequestDto(
                credentialExpiresAt = expiresAt,
                credentialNumber = credentialNumber,
                credentialIssuer = credentialIssuer
            )
        )
    }

    /**
     * Access uses its own endpoint and request type rather than the general update.
     */
    override suspend fun setAccess(customerId: Long, isActive: Boolean): Result<CustomerDto> =
        safeApiCall(json) { api.updateCustomerAccess(customerId, CustomerAccessRequestDto(isActive)) }

    override suspend fun getBiometrics(customerId: Long): Result<BiometricsListResponseDto> =
        safeApiCall(json) { api.getBiometrics(customerId) }
}
