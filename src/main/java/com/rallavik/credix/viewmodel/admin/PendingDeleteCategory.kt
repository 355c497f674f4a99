/*
 * Plain value holder pairing a category id with its name and a subcategory flag.
 */
package com.rallavik.credix.viewmodel.admin

data class PendingDeleteCategory(
    val categoryId: Long,
    val name: String,
    val isSubcategory: Boolean
)
