/*
 * Sends customer creation and credential photo requests to ApiService, runs each call inside
 * safeApiCall with the injected Json, and returns its Result. Scanning and uploading share
 * photoPart, which turns a local File into a multipart part. The class keeps no state beyond api
 * and json, so the methods can be called in any order.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.CredentialPhotoUploadResponseDto
import com.rallavik.credix.data.network.dto.CredentialScanResponseDto
import com.rallavik.credix.data.network.dto.CustomerCreateRequestDto
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Implementación del repositorio de [CustomerRepository].
 * Maneja los errores envolviendo las respuestas en un [Result] con una llamada segura
 * a la API.
 */
class CustomerRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : CustomerRepository {

    /**
     * Each argument goes unchanged into CustomerCreateRequestDto. Email is the only optional
     * field, and a null is forwarded as is.
     */
    override suspend fun createCustomer(
        fullName: String,
        nationalId: String,
        phone: String,
        address: String,
        credentialNumber: String,
        credentialIssuer: String,
        credentialExpiresAt: String,
        email: String?,
    ): Result<CustomerDto> =
        safeApiCall(json) {
            api.createCustomer(
                CustomerCreateRequestDto(
                    fullName = fullName,
                    nationalId = nationalId,
                    phone = phone,
                    address = address,
                    credentialNumber = credentialNumber,
                    credentialIssuer = credentialIssuer,
                    credentialExpiresAt = credentialExpiresAt,
                    email = email,
                ),
            )
        }

    override suspend fun scanCredential(photoFile: File): Result<CredentialScanResponseDto> =
        safeApiCall(json) { api.scanCredential(photoPart(photoFile)) }

    /**
     * This method sends the same kind of photo part as scanCredential, but also passes customerId.
     */
    override suspend fun uploadCredentialPhoto(
        customerId: Long,
        photoFile: File,
    ): Result<CredentialPhotoUploadResponseDto> =
        safeApiCall(json) {
            api.uploadCredentialPhoto(customerId, photoPart(photoFile))
        }

    /** Arma la parte multipart con el MIME según la extensión del archivo. */
    private fun photoPart(photoFile: File): MultipartBody.Part {
        // The extension is lowercased before the check, so "ID.PNG" gives image/png. Any other
        // extension, or none, such as "scan.webp", falls back to image/jpeg.
        val mime = if (photoFile.extension.lowercase() == "png") "image/png" else "image/jpeg"
        // asRequestBody reads the file's contents when the request is written, so the file must
        // still exist until the call runs.
        val body = photoFile.asRequestBody(mime.toMediaType())
        // The part uses the form field name "file" and sends the file's own name as the filename.
        return MultipartBody.Part.createFormData("file", photoFile.name, body)
    }
}
