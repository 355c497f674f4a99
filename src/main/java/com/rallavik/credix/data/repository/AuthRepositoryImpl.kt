/*
 * Implements authentication on top of ApiService and TokenStore. Login and account claiming send
 * one request through safeApiCall, then save the returned tokens and the user's role before
 * handing back the user. Refreshing takes two calls: it gets a new access token and stores it,
 * then fetches the current user with me() and saves the full session. Only login passes an
 * identifier to be stored.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.local.TokenStore
import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.ClaimAccountRequestDto
import com.rallavik.credix.data.network.dto.LoginRequestDto
import com.rallavik.credix.data.network.dto.RefreshRequestDto
import com.rallavik.credix.data.network.dto.UserDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

class AuthRepositoryImpl(
    private val api: ApiService,
    private val json: Json,
    private val tokenStore: TokenStore,
) : AuthRepository {

    /**
     * mapCatching turns an exception thrown while saving the session into a failed Result instead
     * of letting it propagate.
     */
    override suspend fun login(identifier: String, password: String): Result<UserDto> =
        safeApiCall(json) {
            api.login(LoginRequestDto(identifier = identifier, password = password))
        }.mapCatching { auth ->
            persistSession(auth.accessToken, auth.refreshToken, auth.user, identifier)
            auth.user
        }

    override suspend fun claimAccount(
        nationalId: String,
        phone: String,
        password: String,
        email: String?,
        username: String?,
    ): Result<UserDto> = safeApiCall(json) {
        api.claimAccount(
            ClaimAccountRequestDto(
                nationalId = nationalId,
                registeredPhone = phone,
                initialPassword = password,
                email = email,
                username = username,
            ),
        )
    }.mapCatching { auth ->
        persistSession(auth.accessToken, auth.refreshToken, auth.user)
        auth.user
    }

    override suspend fun refreshSession(refreshToken: String): Result<UserDto> {
        val refreshResult = safeApiCall(json) { api.refresh(RefreshRequestDto(refreshToken)) }
        // If the refresh call fails, its failure is returned at once, and nothing is stored or
        // fetched.
        val refreshed = refreshResult.getOrElse { return Result.failure(it) }
        val accessToken = refreshed.accessToken
        // The access token is stored before me() is requested, so it stays stored even if fetching
        // the user fails.
        tokenStore.updateAccessToken(accessToken)
        return safeApiCall(json) { api.me() }.mapCatching { user ->
            persistSession(accessToken, refreshToken, user)
            user
        }
    }

    override suspend fun identificadorGuardado(): String? =
        tokenStore.identifierOnce()

    /**
     * Writes both tokens and the user's role. The identifier stays null unless login supplies one.
     */
    private suspend fun persistSession(
        accessToken: String,
        refreshToken: String,
        user: UserDto,
        identifier: String? = null,
    ) {
        tokenStore.saveSession(
            accessToken = accessToken,
            refreshToken = refreshToken,
            role = user.role,
            identifier = identifier,
        )
    }
}
