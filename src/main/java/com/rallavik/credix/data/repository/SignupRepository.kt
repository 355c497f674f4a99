/*
 * Declares the sign-up data operations: scanning a credential photo, registering, loading the
 * current user or a customer, uploading a credential photo, and finalizing the session.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.CredentialScanResponseDto
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.dto.UserDto
import java.io.File

interface SignupRepository {
    suspend fun scanCredential(photoFile: File): Result<CredentialScanResponseDto>
    suspend fun register(
        fullName: String,
        nationalId: String,
        phone: String,
        password: String,
        address: String,
        credentialNumber: String,
        credentialIssuer: String,
        credentialExpiresAt: String,
        email: String? = null,
        username: String? = null
    ): Result<SignupResult>

    suspend fun getCurrentUser(): Result<UserDto>
    suspend fun getCustomer(customerId: Long): Result<CustomerDto>
    suspend fun uploadCredentialPhoto(customerId: Long, photoFile: File): Result<Unit>
    /**
     * Unlike the other methods, this one reports its outcome only as a Boolean, with no error
     * detail.
     */
    suspend fun finalizeClienteSession(): Boolean
}
