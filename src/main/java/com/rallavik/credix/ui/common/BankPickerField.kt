/*
 * Renders a bank selector with three states: an error card with a retry action when loading failed
 * and no banks are known, a disabled placeholder field while the first load runs with no banks
 * yet, and otherwise a searchable dropdown. The search field keeps the typed query in local state.
 * It filters banks by an accent- and case-insensitive match on the name, or a plain substring
 * match on the code, and reports a choice through onSelect. Losing focus drops the query and shows
 * the confirmed label again, which comes from selectedCode or displayName.
 */
package com.rallavik.credix.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.rallavik.credix.data.network.dto.BankDto
import com.rallavik.credix.ui.theme.CredixIcons
import com.rallavik.credix.ui.theme.CredixTheme
import java.text.Normalizer
import java.util.Locale

@Composable
fun BankPickerField(
    label: String,
    banks: List<BankDto>,
    isLoading: Boolean,
    errorMessage: String?,
    onRetry: () -> Unit,
    selectedCode: String?,
    /** Texto que se muestra si [selectedCode] no está en [banks]. */
    displayName: String,
    onSelect: (BankDto) -> Unit,
    modifier: Modifier = Modifier,
    supportingText: String? = null,
) {
    // Branch order matters: an error takes precedence over loading when both are set and the list
    // is empty. Once any bank is present, errorMessage and isLoading are ignored and the search
    // field is shown.
    when {
        errorMessage != null && banks.isEmpty() -> {
            Column(modifier = modifier.fillMaxWidth()) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelLarge,
                    color = CredixTheme.tinta,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
                // The error text becomes the card title, and its action calls onRetry so the
                // caller can reload the list.
                EmptyState(
                    icon = CredixIcons.advertencia,
                    title = errorMessage,
                    actionLabel = "Reintentar",
                    onAction = onRetry,
                )
            }
        }
        isLoading && banks.isEmpty() -> {
            OutlinedTextField(
                value = "",
                onValueChange = {},
                label = { Text(label) },
                placeholder = { Text("Cargando bancos…") },
                enabled = false,
                readOnly = true,
                modifier = modifier.fillMaxWidth(),
            )
        }
        else -> BankSearchField(
            label = label,
            banks = banks,
            selectedCode = selectedCode,
            displayName = displayName,
            onSelect = onSelect,
            supportingText = supportingText,
            modifier = modifier,
        )
    }
}

/**
 * Builds strings such as code "A1" with name "Norte" giving "A1 · Norte". Both the confirmed text
 * and each menu item use it, so a clicked item puts the same string in the field that selectedText
 * later derives.
 */
fun bankLabel(bank: BankDto): String = "${bank.code} · ${bank.name}"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BankSearchField(
    label: String,
    banks: List<BankDto>,
    selectedCode: String?,
    displayName: String,
    onSelect: (BankDto) -> Unit,
    supportingText: String?,
    modifier: Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    // A selectedCode that matches a bank yields that bank's label. A null code, or one not found
    // in banks, falls back to displayName.
    val selectedText = remember(displayName, selectedCode, banks) {
        selectedCode
            ?.let { code -> banks.firstOrNull { it.code == code } }
            ?.let(::bankLabel)
            ?: displayName
    }
    // Keyed on selectedText, so the typed query survives recompositions but resets whenever the
    // confirmed text changes, for example after the parent updates selectedCode.
    var query by remember(selectedText) { mutableStateOf(selectedText) }
    // The full list is returned while the menu is closed or the normalized query is blank.
    // Otherwise it is filtered.
    val filtered = remember(query, banks, expanded) {
        val needle = normalizarBusqueda(query)
        if (!expanded || needle.isBlank()) {
            banks
        } else {
            banks.filter {
                // The name is normalized before matching, but the code is matched as is against
                // the lowercased, accent-stripped needle.
                normalizarBusqueda(it.name).contains(needle) || it.code.contains(needle)
            }
        }
    }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier.fillMaxWidth(),
    ) {
        // A null supportingText gives a null slot, so the field shows no supporting line.
        val supportingTextSlot: (@Composable () -> Unit)? = supportingText?.let { text ->
            { Text(text = text) }
        }
        OutlinedTextField(
            value = query,
            onValueChange = {
                query = it
                expanded = true
            },
            label = { Text(label) },
            placeholder = { Text("Buscar banco") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            supportingText = supportingTextSlot,
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor()
                .onFocusChanged { state ->
                    // Al salir del campo se descarta la búsqueda y se vuelve al texto confirmado.
                    if (!state.isFocused) {
                        expanded = false
                        // Uses the selectedText from the current composition, which is the last
                        // confirmed label rather than the typed text.
                        query = selectedText
                    }
                },
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // On click, the field shows the bank label first, then the parent is notified, then
            // the menu closes.
            filtered.forEach { bank ->
                DropdownMenuItem(
                    text = { Text(bankLabel(bank)) },
                    onClick = {
                        query = bankLabel(bank)
                        onSelect(bank)
                        expanded = false
                    },
                )
            }
        }
    }
}

// Quita acentos y pasa a minúsculas para comparar sin distinguirlos.
private fun normalizarBusqueda(texto: String): String =
    Normalizer.normalize(texto, Normalizer.Form.NFD)
        .replace("\\p{Mn}+".toRegex(), "")
        .lowercase(Locale.ROOT)
        .trim()
