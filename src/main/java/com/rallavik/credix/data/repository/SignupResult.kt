/*
 * Pairs the registered user with the customer id returned by registration.
 */
package com.rallavik.credix.data.repository

import com.rallavik.credix.data.network.dto.UserDto

data class SignupResult(
    val user: UserDto,
    val customerId: Long,
)
