/*
 * Renders the body of the payment approval screen inside a box. With no items it shows an empty
 * state, and otherwise a scrolling list of payment rows. A row tap passes that payment's id to
 * onExpandPayment. onRefresh is reached only from the empty state's retry action.
 */
package com.rallavik.credix.ui.payments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.StaggeredListItem
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.viewmodel.payments.PaymentApprovalUiState

/**
 * listState defaults to a remembered instance, and a caller can pass its own to keep or control
 * the scroll position.
 */
@Composable
internal fun BoxScope.PaymentApprovalContent(
    state: PaymentApprovalUiState,
    onExpandPayment: (Long) -> Unit,
    onRefresh: () -> Unit,
    listState: LazyListState = rememberLazyListState()
) {
    // An error with no items lands here, and its message replaces the default title.
    if (state.items.isEmpty()) {
        // A retry action is only offered when loading failed
        EmptyState(
            icon = CredixIcons.comprobante,
            title = state.errorMessage ?: "No hay comprobantes esperando revisi\u00f3n.",
            actionLabel = if (state.errorMessage != null) "Reintentar" else null,
            onAction = if (state.errorMessage != null) onRefresh else null
        )
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Keying by payment id keeps each row's state tied to its payment as the list changes, so
        // ids must be unique because LazyColumn throws on duplicate keys.
        itemsIndexed(
            state.items,
            key = { _, payment -> payment.id }
        ) { index, payment ->
            StaggeredListItem(index) {
                PaymentRow(
                    payment = payment,
                    onClick = { onExpandPayment(payment.id) }
                )
            }
        }
    }
}
