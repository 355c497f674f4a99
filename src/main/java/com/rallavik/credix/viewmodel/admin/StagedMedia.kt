/*
 * Holds a local file with its media type, size in bytes, byte limit and an over-limit flag.
 */
package com.rallavik.credix.viewmodel.admin

import java.io.File

data class StagedMedia(
    val file: File,
    val mediaType: String,
    val sizeBytes: Long,
    val limitBytes: Long,
    val exceedsLimit: Boolean,
)
