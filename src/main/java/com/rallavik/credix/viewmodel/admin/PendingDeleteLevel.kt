/*
 * Plain value holder pairing a level id with its name and an optional customer count, null by
 * default.
 */
package com.rallavik.credix.viewmodel.admin

data class PendingDeleteLevel(
    val levelId: Long,
    val name: String,
    val customersCount: Int? = null
)
