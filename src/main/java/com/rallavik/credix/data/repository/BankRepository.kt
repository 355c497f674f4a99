/*
 * Declares fetching the list of banks as a Result of BankDto items.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.BankDto

interface BankRepository {
    suspend fun list(): Result<List<BankDto>>
}
