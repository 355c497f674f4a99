package com.rallavik.credix.viewmodel.admin

/**
 * isSubcategory tells which kind of category deletion the confirmation refers to.
 */
data class PendingDelete(
    val categoryId: Long,
    val name: String,
    val isSubcategory: Boolean
)
