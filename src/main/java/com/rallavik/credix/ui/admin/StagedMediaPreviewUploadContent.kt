/*
 * Fills the calling row with an 18 dp spinner while isUploading is true, and with the label
 * otherwise.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.StagedMediaPreviewUploadContent(isUploading: Boolean) {
    if (isUploading) {
        // Sized explicitly because the indicator's default size is larger than this.
        CircularProgressIndicator(Modifier.size(18.dp))
    } else {
        Text("Subir")
    }
}
