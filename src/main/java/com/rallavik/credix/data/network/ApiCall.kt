package com.rallavik.credix.data.network

import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import retrofit2.Response

/**
 * Wrapper que ejecuta una llamada Retrofit [vía lambda] y mapea:
 * - response.isSuccessful && body != null  → Result.success(body)
 * - response.isSuccessful && body == null  → Result.failure(MalformedResponse)
 * - HTTP error (4xx/5xx)                   → Result.failure(ApiError via parser)
 * - IOException (red)                      → Result.failure(NetworkFailure)
 * - SerializationException                 → Result.failure(MalformedResponse)
 * - Cualquier otra Exception               → Result.failure(NetworkFailure(cause))
 * - CancellationException                  → se relanza (la corrutina se canceló)
 */
suspend fun <T> safeApiCall(
    json: Json,
    call: suspend () -> Response<T>,
): Result<T> = try {
    // Any exception thrown while the call runs is turned into a failed Result by the catch clauses
    // below, so this function throws only when the calling coroutine is cancelled.
    val response = call()
    if (response.isSuccessful) {
        val body = response.body()
        if (body != null) {
            Result.success(body)
        } else {
            Result.failure(ApiError.MalformedResponse(response.code(), null))
        }
    } else {
        // The error body can be read only once; a missing body reaches the parser as null.
        val bodyString = response.errorBody()?.string()
        val error = ApiError.fromResponseBody(
            json = json,
            httpCode = response.code(),
            rawBody = bodyString,
        )
        Result.failure(error)
    }
} catch (e: IOException) {
    Result.failure(ApiError.NetworkFailure(e))
} catch (e: SerializationException) {
    // A parse failure carries no HTTP response, so 0 stands in for the status code.
    Result.failure(ApiError.MalformedResponse(httpCode = 0, rawBody = e.message))
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // Catches everything the clauses above do not and reports it as a network failure.
    Result.failure(ApiError.NetworkFailure(e))
}

/**
 * Variante para endpoints 204 No Content — un
 * response.isSuccessful sin body (`Response<Unit>` con body=Unit
 * implícito) NO se considera MalformedResponse.
 */
suspend fun safeUnitApiCall(
    json: Json,
    call: suspend () -> Response<Unit>,
): Result<Unit> = try {
    val response = call()
    if (response.isSuccessful) {
        // The body is never read, so a 204 with no content counts as success.
        Result.success(Unit)
    } else {
        val bodyString = response.errorBody()?.string()
        val error = ApiError.fromResponseBody(
            json = json,
            httpCode = response.code(),
            rawBody = bodyString,
        )
        Result.failure(error)
    }
} catch (e: IOException) {
    Result.failure(ApiError.NetworkFailure(e))
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    // There is no SerializationException clause here, so parse errors are reported as network
    // failures too.
    Result.failure(ApiError.NetworkFailure(e))
}
