/*
 * Draws the edit icon for a payment account row in the marca tint, with a content description
 * naming the holder so screen readers can tell rows apart.
 */
package com.rallavik.credix.ui.admin

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.rallavik.credix.data.network.dto.PaymentAccountDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme

@Composable
internal fun PaymentAccountRowEditIcon(account: PaymentAccountDto) = Icon(
    imageVector = CredixIcons.editar,
    contentDescription = "Editar cuenta de ${account.holderName}",
    tint = CredixTheme.marca,
)
