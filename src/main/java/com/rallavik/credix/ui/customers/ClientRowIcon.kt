/*
 * Draws one lock icon for a customer row; only its tint and spoken description change with
 * sinAcceso, using the overdue status color when it is true.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixStatusColors
import com.rallavik.credix.ui.theme.CredixTheme

@Composable
internal fun ClientRowIcon(sinAcceso: Boolean, customer: CustomerDto, statusColors: CredixStatusColors) {
    val icon = CredixIcons.Candado
    val tint = if (sinAcceso) statusColors.overdue else CredixTheme.tintaSuave
    // The text names the opposite action: giving access back when sinAcceso is true, taking it
    // away otherwise.
    val description = if (sinAcceso) {
        "Devolver acceso a ${customer.fullName}"
    } else {
        "Quitar acceso a ${customer.fullName}"
    }
    Icon(imageVector = icon, contentDescription = description, tint = tint)
}
