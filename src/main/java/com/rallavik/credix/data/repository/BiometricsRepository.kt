/*
 * Uploads one biometric photo per capture angle as a multipart request, sending the JPEG with the
 * angle's API value and yaw as text parts, and returns the capture response wrapped in a Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.camera.BiometricAngle
import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.BiometricCaptureResponseDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class BiometricsRepository(
    private val api: ApiService,
    private val json: Json,
) {
    suspend fun uploadAngle(
        customerId: Long,
        angle: BiometricAngle,
        yawDegrees: Float,
        photoJpeg: ByteArray,
    ): Result<BiometricCaptureResponseDto> {
        // The angle's API value goes into the filename as well as its own part, so each angle's
        // upload is named apart.
        val filePart =
            MultipartBody.Part.createFormData(
                "file",
                "biometric_${angle.apiValue}.jpg",
                photoJpeg.toRequestBody("image/jpeg".toMediaType()),
            )
        val angleBody = angle.apiValue.toRequestBody("text/plain".toMediaType())
        // Float.toString gives the decimal text, so a yaw of 12.5f is sent as "12.5".
        val yawBody = yawDegrees.toString().toRequestBody("text/plain".toMediaType())
        return safeApiCall(json) {
            api.uploadBiometricAngle(customerId, filePart, angleBody, yawBody)
        }
    }
}
