/*
 * Pairs an account's id with its holder's name as one immutable value.
 */
package com.rallavik.credix.viewmodel.admin

data class PendingDeletePaymentAccount(val accountId: Long, val holderName: String)
