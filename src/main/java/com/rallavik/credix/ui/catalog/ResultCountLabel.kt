/*
 * Shows the result count as text in a row, so a count of 5 reads "Ver 5 productos".
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ResultCountLabel(
    resultCount: Int,
) {
    Text(text = "Ver $resultCount productos")
}
