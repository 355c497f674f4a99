/*
 * Registers a customer through the API and stores the returned tokens with an empty role, and
 * finalizeClienteSession later re-saves those same tokens with the role "cliente". Because of
 * this, register must succeed before finalizeClienteSession can return true. Credential scanning,
 * photo upload and current-user lookup pass through to the customer and user repositories, while
 * getCustomer calls the API directly.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.local.TokenStore
import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.CredentialScanResponseDto
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.data.network.dto.RegisterRequestDto
import com.rallavik.credix.data.network.dto.UserDto
import com.rallavik.credix.data.network.safeApiCall
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * Registro de clientes y cierre de su sesión con el rol de cliente.
 */
class SignupRepositoryImpl(
    private val api: ApiService,
    private val json: Json,
    private val tokenStore: TokenStore,
    private val customerRepository: CustomerRepository,
    private val userRepository: UserRepository,
) : SignupRepository {

    override suspend fun register(
        fullName: String,
        nationalId: String,
        phone: String,
        password: String,
        address: String,
        credentialNumber: String,
        credentialIssuer: String,
        credentialExpiresAt: String,
        email: String?,
        username: String?,
    ): Result<SignupResult> = safeApiCall(json) {
        // mapCatching runs only if safeApiCall yields success, and it turns any exception thrown
        // inside it into a failed Result. That includes the requireNotNull on customerId and any
        // throw from saveSession.
        api.register(
            RegisterRequestDto(
                fullName = fullName,
                nationalId = nationalId,
                phone = phone,
                password = password,
                address = address,
                credentialNumber = credentialNumber,
                credentialIssuer = credentialIssuer,
                credentialExpiresAt = credentialExpiresAt,
                email = email,
                username = username,
            )
        )
    }.mapCatching { response ->
        val customerId = requireNotNull(response.customerId) {
            "POST /auth/register no devolvió customer_id (contrato §1)"
        }
        // La sesión se guarda todavía sin rol.
        tokenStore.saveSession(
            accessToken = response.accessToken,
            refreshToken = response.refreshToken,
            role = "",
        )
        // The caller gets the customerId here, which it needs for uploadCredentialPhoto and
        // getCustomer.
        SignupResult(user = response.user, customerId = customerId)
    }

    override suspend fun scanCredential(photoFile: File): Result<CredentialScanResponseDto> =
        customerRepository.scanCredential(photoFile)

    override suspend fun uploadCredentialPhoto(customerId: Long, photoFile: File): Result<Unit> =
        customerRepository.uploadCredentialPhoto(customerId, photoFile).map { }

    override suspend fun getCustomer(customerId: Long): Result<CustomerDto> =
        safeApiCall(json) { api.getCustomer(customerId) }

    override suspend fun getCurrentUser(): Result<UserDto> =
        userRepository.getCurrentUser()

    override suspend fun finalizeClienteSession(): Boolean {
        // first() reads only the currently stored value and does not keep collecting the flow.
        val accessToken = tokenStore.accessToken.first()
        val refreshToken = tokenStore.refreshToken.first()
        // If either token is null or blank, for example because register never saved a session,
        // nothing is written and false is returned.
        if (accessToken.isNullOrBlank() || refreshToken.isNullOrBlank()) return false
        // Both tokens are written back unchanged, so only the stored role differs from what
        // register saved.
        tokenStore.saveSession(accessToken, refreshToken, "cliente")
        return true
    }
}
