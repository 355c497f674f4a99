/*
 * Declares suspend operations for creating a customer and handling credential photos, each
 * returning a Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.CredentialPhotoUploadResponseDto
import com.rallavik.credix.data.network.dto.CredentialScanResponseDto
import com.rallavik.credix.data.network.dto.CustomerDto
import java.io.File

interface CustomerRepository {
    /**
     * Email is the only optional field, defaulting to null.
     */
    suspend fun createCustomer(
        fullName: String,
        nationalId: String,
        phone: String,
        address: String,
        credentialNumber: String,
        credentialIssuer: String,
        credentialExpiresAt: String,
        email: String? = null
    ): Result<CustomerDto>

    /**
     * Scanning takes only a file and no customer id, unlike uploadCredentialPhoto, which needs an
     * existing customer's id.
     */
    suspend fun scanCredential(photoFile: File): Result<CredentialScanResponseDto>
    suspend fun uploadCredentialPhoto(customerId: Long, photoFile: File): Result<CredentialPhotoUploadResponseDto>
}
