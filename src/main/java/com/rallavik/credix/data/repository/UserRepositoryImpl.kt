/*
 * Fetches the current user from the API's me call and passes it to safeApiCall with the injected
 * Json, which builds the Result returned to callers.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.UserDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

class UserRepositoryImpl(
    private val api: ApiService,
    private val json: Json
) : UserRepository {

    override suspend fun getCurrentUser(): Result<UserDto> {
        return safeApiCall(json) { api.me() }
    }
}
