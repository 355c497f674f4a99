/*
 * Holds an optional expiry date string for an expired credential.
 */
package com.rallavik.credix.viewmodel.orders

internal data class CredentialExpiredInfo(val expiredAt: String?)
