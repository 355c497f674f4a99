/*
 * Supplies the bank list from the API through safeApiCall with the shared Json, so callers receive
 * a Result instead of raw responses.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.ApiService
import com.rallavik.credix.data.network.dto.BankDto
import com.rallavik.credix.data.network.safeApiCall
import kotlinx.serialization.json.Json

class BankRepositoryImpl(
    private val api: ApiService,
    private val json: Json,
) : BankRepository {
    /**
     * Only a success is mapped down to its items list; a failure passes through unchanged.
     */
    override suspend fun list(): Result<List<BankDto>> =
        safeApiCall(json) { api.getBanks() }.map { it.items }
}
