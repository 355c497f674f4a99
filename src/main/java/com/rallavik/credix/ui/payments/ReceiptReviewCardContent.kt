/*
 * Shows one payment's receipt image and details, then either an approve/reject button row or a
 * reject-reason form, depending on the caller's isRejecting flag. The composable keeps no state of
 * its own beyond a remembered image URL. The caller owns the rejecting and processing flags and
 * the reason text in state, and receives every action through the callbacks. While isProcessing is
 * true, all action buttons are disabled. An error message from state appears below whichever
 * branch is active.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.rallavik.credix.CredixApp
import com.rallavik.credix.data.network.dto.PaymentListItemDto
import com.rallavik.credix.ui.common.formatShortDate
import com.rallavik.credix.ui.common.formatUsdCents
import com.rallavik.credix.ui.common.formatVesAmount
import com.rallavik.credix.ui.common.resolveApiImageUrl
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.ui.theme.withTabularNumbers
import com.rallavik.credix.viewmodel.payments.PaymentApprovalUiState

/** Cuerpo de la tarjeta de [ReceiptReviewDialog]: comprobante, datos del pago y acciones (Aprobar / Rechazar). */
@Composable
internal fun ColumnScope.ReceiptReviewCardContent(
    payment: PaymentListItemDto,
    state: PaymentApprovalUiState,
    isProcessing: Boolean,
    isRejecting: Boolean,
    onApprove: () -> Unit,
    onStartReject: () -> Unit,
    onRejectReasonChange: (String) -> Unit,
    onConfirmReject: () -> Unit,
    onCancelReject: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Keyed on receiptUrl, so the URL is rebuilt only when the receipt path changes, not on
        // every recomposition such as each keystroke in the reason field.
        val imageUrl = remember(payment.receiptUrl) {
            resolveApiImageUrl(CredixApp.apiBaseUrl, payment.receiptUrl)
        }
        // aspectRatio(1f) with ContentScale.Fit gives a full-width square box that shows the whole
        // receipt, letterboxed if its proportions differ.
        AsyncImage(
            model = imageUrl,
            contentDescription = "Comprobante de ${payment.customerName}",
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentScale = ContentScale.Fit
        )
        Text(payment.customerName, style = MaterialTheme.typography.titleLarge)
        Text("Monto: ${formatUsdCents(payment.amountUsdCents)}", style = MaterialTheme.typography.bodyLarge.withTabularNumbers())
        // formatVesAmount returns a nullable value, and the bolívar line is omitted entirely when
        // it is null.
        formatVesAmount(payment.amountVes)?.let {
            Text("Recibido en bolívares: $it", style = MaterialTheme.typography.bodyLarge.withTabularNumbers())
        }
        // A null reference renders as nothing after the label rather than the word "null".
        Text("Método: ${payment.method.etiquetaDeMetodo()} · Referencia: ${payment.reference.orEmpty()}")
        // The guard avoids an empty Text when both fields are null. With only paidAt set, the line
        // reads "Pagó el <date>". With both set, the two parts are joined by one space, as in
        // "Pagó el <date> desde <bank>".
        if (payment.paidAt != null || payment.originBank != null) {
            Text(
                listOfNotNull(
                    payment.paidAt?.let { "Pagó el ${formatShortDate(it)}" },
                    payment.originBank?.let { "desde $it" }
                ).joinToString(" "),
                color = CredixTheme.tintaSuave,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // The branch depends only on isRejecting, which the caller must update for the form to
        // appear or disappear.
        if (!isRejecting) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each button has weight 1f, so the two split the row width equally.
                Button(
                    onClick = onApprove,
                    enabled = !isProcessing,
                    modifier = Modifier.weight(1f)
                ) {
                    ApproveButtonContent(isProcessing)
                }
                OutlinedButton(
                    onClick = onStartReject,
                    enabled = !isProcessing,
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Rechazar")
                }
            }
        } else {
            // Controlled field: it always shows state.rejectReason, so typed text appears only
            // after the caller updates state through onRejectReasonChange.
            OutlinedTextField(
                value = state.rejectReason,
                onValueChange = onRejectReasonChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Motivo del rechazo (opcional)") }
            )
            // Without weights or fillMaxWidth, these buttons take their content width and sit at
            // the start of the column.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Confirming is not gated on the reason text, so an empty reason can be submitted,
                // matching the optional label.
                Button(
                    onClick = onConfirmReject,
                    enabled = !isProcessing
                ) {
                    RejectButtonContent(isProcessing)
                }
                OutlinedButton(
                    onClick = onCancelReject,
                    enabled = !isProcessing
                ) {
                    Text("Cancelar")
                }
            }
        }

        // Shown in both branches, after the actions, whenever state carries a message.
        state.errorMessage?.let { Text(it, color = CredixTheme.vencido) }
    }
}
