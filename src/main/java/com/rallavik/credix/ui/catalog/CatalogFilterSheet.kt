/*
 * Edits the sort order and the minimum and maximum price in a bottom sheet, keeping a local draft
 * that only leaves the sheet when the apply button is tapped. The draft starts from the incoming
 * filters, with cents shown as dollar text. On every recomposition that text is parsed back to
 * cents and applied to a hypothetical copy of the filters, whose result count labels the button.
 * Dismissing without applying drops the draft.
 */
package com.rallavik.credix.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.rallavik.credix.ui.theme.CredixTheme
import com.rallavik.credix.viewmodel.catalog.CatalogFilters
import com.rallavik.credix.viewmodel.catalog.CatalogSortOption
import java.math.BigDecimal

/**
 * Hoja de filtros: orden y rango de precios en USD. El botón muestra en vivo
 * cuántos productos cargados quedarían con lo elegido y aplica al tocarlo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatalogFilterSheet(
    filters: CatalogFilters,
    resultCount: (CatalogFilters) -> Int,
    onApplyFilters: (CatalogSortOption, Long?, Long?) -> Unit,
    onDismiss: () -> Unit,
) {
    // `remember` has no key, so changes to `filters` while the sheet is open do not reset the
    // draft.
    var sort by remember { mutableStateOf(filters.sort) }
    // A limit of 1000 cents shows as "10.00", because moving the point two places keeps two
    // decimals. A null limit shows as an empty field.
    var minText by remember { mutableStateOf(filters.minPriceUsdCents?.let(::centsToDollarsText).orEmpty()) }
    var maxText by remember { mutableStateOf(filters.maxPriceUsdCents?.let(::centsToDollarsText).orEmpty()) }
    // Parsed on each recomposition. A comma is accepted as the decimal point, so "10,5" gives
    // 1050. Extra decimals are truncated, so "10.505" gives 1050. Empty or unparseable text gives
    // null, which means no limit.
    val minCents = dollarsTextToCents(minText)
    val maxCents = dollarsTextToCents(maxText)
    // `copy` keeps every other field of the incoming filters, so the preview count still includes
    // them.
    val hypothetical = filters.copy(sort = sort, minPriceUsdCents = minCents, maxPriceUsdCents = maxCents)

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Filtros", style = MaterialTheme.typography.titleLarge, color = CredixTheme.tinta)
            Text("Ordenar por", style = MaterialTheme.typography.labelLarge, color = CredixTheme.tintaSuave)
            FlowRow(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // One pill per sort option, in declaration order, and only the draft's option is
                // marked selected.
                CatalogSortOption.entries.forEach { option ->
                    CatalogPillChip(
                        label = option.label,
                        selected = sort == option,
                        onClick = { sort = option },
                        horizontalMargin = true,
                    )
                }
            }
            Text("Precio (USD)", style = MaterialTheme.typography.labelLarge, color = CredixTheme.tintaSuave)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = minText,
                    onValueChange = { minText = it },
                    label = { Text("Mínimo") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.weight(1f),
                )
                OutlinedTextField(
                    value = maxText,
                    onValueChange = { maxText = it },
                    label = { Text("Máximo") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.weight(1f),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // "Limpiar" resets only the draft, to NEWEST with both prices empty; the count
                // refreshes immediately, but nothing is applied until the button is tapped.
                TextButton(onClick = {
                    sort = CatalogSortOption.NEWEST
                    minText = ""
                    maxText = ""
                }) { Text("Limpiar") }
                // Sends the already-parsed cents, not the text, and then closes the sheet.
                Button(
                    onClick = {
                        onApplyFilters(sort, minCents, maxCents)
                        onDismiss()
                    },
                    modifier = Modifier.weight(1f),
                ) {
                    // `resultCount` runs on every recomposition, which includes every keystroke in
                    // the price fields.
                    ResultCountLabel(resultCount(hypothetical))
                }
            }
        }
    }
}

/** 1050 → "10.50". */
private fun centsToDollarsText(cents: Long): String = BigDecimal(cents).movePointLeft(2).toPlainString()

/** "10.5" → 1050; vacío o ilegible → sin límite. */
private fun dollarsTextToCents(text: String): Long? =
    text.trim().replace(',', '.').toBigDecimalOrNull()?.movePointRight(2)?.toLong()
