/*
 * Contract for fetching the current user, with success or failure carried in a Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.UserDto

interface UserRepository {
    suspend fun getCurrentUser(): Result<UserDto>
}
