/*
 * Declares the sign-in, account-claim and session-refresh operations, each giving the user as a
 * UserDto inside a Result.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.UserDto

interface AuthRepository {
    suspend fun login(identifier: String, password: String): Result<UserDto>
    /**
     * Callers may omit email and username, which default to null.
     */
    suspend fun claimAccount(
        nationalId: String,
        phone: String,
        password: String,
        email: String? = null,
        username: String? = null,
    ): Result<UserDto>
    suspend fun refreshSession(refreshToken: String): Result<UserDto>
    suspend fun identificadorGuardado(): String?
}
