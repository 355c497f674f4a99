/*
 * Shows a searchable, paged list of customers and reports the one the user taps. The screen
 * collects CustomerPickerViewModel's uiState and renders one of four branches: skeleton rows, an
 * error with retry, an empty message, or the real list. Typing goes to onQueryChange, scrolling
 * near the end calls loadMore, and a row tap calls selectCustomer. The choice reaches
 * onCustomerSelected only after it comes back through selectedCustomer in the state. Each row gets
 * a status pill worked out from two nullable flags on the DTO.
 */
package com.rallavik.credix.ui.customers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rallavik.credix.data.network.dto.CustomerDto
import com.rallavik.credix.ui.common.EmptyState
import com.rallavik.credix.ui.common.ListRowCard
import com.rallavik.credix.ui.common.ScreenHeader
import com.rallavik.credix.ui.common.StaggeredListItem
import com.rallavik.credix.ui.common.StatusPill
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixPapelVariante
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.customers.CustomerPickerViewModel

/**
 * A tap is not passed straight to onCustomerSelected; it goes through the view model and returns
 * as state, so the callback runs from an effect keyed on that value.
 */
@Composable
fun CustomerPickerScreen(
    viewModel: CustomerPickerViewModel,
    onCustomerSelected: (CustomerDto) -> Unit,
    onBack: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background show only when the screen is visible again.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Only the final list branch uses this state. While skeleton, error or empty content is shown,
    // no list uses it, visibleItemsInfo stays empty, lastOrNull yields null and the paging effect
    // never calls loadMore.
    val listState = rememberLazyListState()

    // Keyed on Unit, this runs once each time the screen enters composition and not on
    // recompositions; the view model decides whether a fetch is needed.
    LaunchedEffect(Unit) {
        viewModel.loadFirstPageIfNeeded()
    }

    // Request the next page when the last visible row is close to the end of the list
    LaunchedEffect(listState, state.items.size) {
        // Fires when the last visible row index reaches size - 4. With 20 items that means index
        // 16 or beyond. Scrolling re-checks it through the snapshot flow, and the effect restarts
        // with the new size after a page arrives.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }.collect { lastVisible ->
            if (lastVisible != null && lastVisible >= state.items.size - 4) {
                // This can fire on every change of the last visible index inside the threshold, so
                // several calls may come before a page lands. With fewer than four items the
                // threshold is negative; with 3 items it is -1, so row 0 already qualifies.
                viewModel.loadMore()
            }
        }
    }

    // The effect reruns only when selectedCustomer changes and ignores null, so recomposing with
    // the same selection does not call the callback again.
    LaunchedEffect(state.selectedCustomer) {
        state.selectedCustomer?.let(onCustomerSelected)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        ScreenHeader(
            title = "Elegir cliente",
            onBack = onBack,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
        )
        // The field is controlled: its text is state.query, so each keystroke shows only after
        // onQueryChange has updated the state.
        CustomerSearchField(
            value = state.query,
            onValueChange = viewModel::onQueryChange,
            modifier = Modifier
                .padding(horizontal = 20.dp, vertical = 4.dp)
                .fillMaxWidth()
        )

        // Order matters. Loading and error win only while items is empty, so once rows exist a
        // refresh or an error keeps the list visible. For example, isLoading with 20 items takes
        // the else branch.
        when {
            state.isLoading && state.items.isEmpty() -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Four fixed placeholder rows, not tied to any page size.
                items(4) { loadingItem() }
            }

            // Retry calls refresh; this branch is chosen only when loading is false and there are
            // no items.
            state.errorMessage != null && state.items.isEmpty() -> EmptyState(
                icon = CredixIcons.advertencia,
                title = state.errorMessage.orEmpty(),
                actionLabel = "Reintentar",
                onAction = viewModel::refresh
            )

            // A blank query, including one of only spaces, counts as "no customers yet" and offers
            // no action; any other query offers to reset it to "".
            state.items.isEmpty() -> EmptyState(
                icon = CredixIcons.clientes,
                title = if (state.query.isBlank())
                    "Todavía no hay clientes registrados."
                else
                    "Ningún cliente coincide con la búsqueda.",
                actionLabel = if (state.query.isBlank()) null else "Limpiar búsqueda",
                onAction = if (state.query.isBlank()) null else ({ viewModel.onQueryChange("") })
            )

            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The customer id is the item key, so ids must be unique across all loaded pages,
                // or the lazy list throws.
                itemsIndexed(state.items, key = { _, customer -> customer.id }) { index, customer ->
                    StaggeredListItem(index = index) {
                        CustomerPickerRow(
                            customer = customer,
                            onClick = { viewModel.selectCustomer(customer) }
                        )
                    }
                }
                // The spinner is an extra item, so the last visible index can reach items.size,
                // which still meets the paging threshold.
                if (state.isLoadingMore) {
                    item { loadingMoreIndicator() }
                }
            }
        }
    }
}

@Composable
private fun CustomerSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        placeholder = { searchPlaceholder() },
        leadingIcon = { searchLeadingIcon() },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // Clearing sends "" through the same onValueChange as typing, so the view model
                // sees it as a normal query change.
                IconButton(onClick = { onValueChange("") }) {
                    clearIcon()
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(16.dp)
    )
}

@Composable
private fun CustomerPickerRow(
    customer: CustomerDto,
    onClick: () -> Unit
) {
    ListRowCard(
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text the leftover width, so the pill keeps its natural size and
            // long names are cut with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = customer.fullName,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = "${customer.nationalId} · ${customer.phone}",
                    color = CredixTheme.tintaSuave,
                    style = MaterialTheme.typography.labelLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            val pill = customerStatusPill(customer)
            StatusPill(
                label = pill.label,
                containerColor = pill.containerColor,
                contentColor = pill.contentColor,
                icon = pill.icon
            )
        }
    }
}

@Composable
private fun customerStatusPill(dto: CustomerDto): CustomerStatusPill {
    val paleta = CredixTheme.statusColors
    return when {
        // Checked first, so a customer with an expired credential and overdue installments shows
        // "Credencial vencida". The comparisons treat null as not set: both flags null falls
        // through to "Al día".
        dto.credentialValid == false -> CustomerStatusPill(
            icon = CredixIcons.vencido,
            label = "Credencial vencida",
            containerColor = paleta.overdue,
            contentColor = paleta.onOverdue
        )

        dto.hasOverdueInstallments == true -> CustomerStatusPill(
            icon = CredixIcons.vencido,
            label = "Cuotas vencidas",
            containerColor = paleta.overdue,
            contentColor = paleta.onOverdue
        )

        else -> CustomerStatusPill(
            icon = CredixIcons.alDia,
            label = "Al día",
            containerColor = paleta.current,
            contentColor = paleta.onCurrent
        )
    }
}

/** Fila esqueleto mientras carga la primera página. */
@Composable
private fun loadingItem() {
    ListRowCard {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two bars at 60% and 40% width stand in for the name line and the id/phone line
            // of a real row.
            Box(Modifier.fillMaxWidth(0.6f).height(14.dp).clip(RoundedCornerShape(6.dp)).background(CredixPapelVariante))
            Box(Modifier.fillMaxWidth(0.4f).height(12.dp).clip(RoundedCornerShape(6.dp)).background(CredixPapelVariante))
        }
    }
}

@Composable
private fun loadingMoreIndicator() {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
    }
}

@Composable
private fun searchPlaceholder() {
    Text("Buscar cliente")
}

@Composable
private fun searchLeadingIcon() {
    // Decorative, so it has no content description; the clear icon below has one because it is the
    // only content of its button.
    Icon(CredixIcons.Buscar, contentDescription = null, tint = CredixTheme.tintaSuave)
}

@Composable
private fun clearIcon() {
    Icon(CredixIcons.Cerrar, contentDescription = "Limpiar búsqueda", modifier = Modifier.size(16.dp), tint = CredixTheme.tintaSuave)
}
