/*
 * Renders two input fields for identity data that keep no state of their own. The document picker
 * reports type and number through callbacks, and the phone field reports its value the same way.
 * Each field cleans what the user types before handing it on, keeping digits only and capping the
 * length. The caller must store the cleaned value and pass it back in.
 */
package com.rallavik.credix.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Documento de identidad: el tipo (V, E o RIF) en chips y el número debajo,
 * solo dígitos y hasta [maxDigits] del tipo elegido.
 */
@Composable
fun DocumentIdField(
    docType: DocType,
    docNumber: String,
    onDocTypeChange: (DocType) -> Unit,
    onDocNumberChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per DocType entry, in declaration order. Tapping the chip that is already
            // selected still calls onDocTypeChange with the same type.
            DocType.entries.forEach { tipo ->
                FilterChip(
                    selected = tipo == docType,
                    onClick = { onDocTypeChange(tipo) },
                    label = { Text(tipo.name) },
                )
            }
        }
        // Only the label and the hint depend on this flag; the digit cap comes from
        // maxDigits(docType).
        val esRif = docType == DocType.RIF
        // Typing "12.345-67a" reports "1234567", which is then cut to maxDigits of the current
        // type. The field shows docNumber exactly as the caller passes it.
        OutlinedTextField(
            value = docNumber,
            onValueChange = { onDocNumberChange(it.filter { c -> c.isDigit() }.take(maxDigits(docType))) },
            label = { Text(if (esRif) "RIF" else "Cédula") },
            supportingText = { Text(if (esRif) "9 dígitos" else "Entre 6 y 8 dígitos") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Teléfono de 10 dígitos; el 0 inicial va fijo delante, así que uno escrito
 * o pegado ("0414…") se quita.
 */
@Composable
fun PhoneField(
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Pasting "0414-123.45.67" keeps the digits "04141234567", drops one leading 0 to get
    // "4141234567", and take(10) keeps those ten. Only a single 0 is removed, so "00414…" stays
    // "0414…".
    OutlinedTextField(
        value = value,
        onValueChange = { onChange(it.filter { c -> c.isDigit() }.removePrefix("0").take(10)) },
        label = { Text("Teléfono") },
        prefix = { Text("0") },
        placeholder = { Text("412 1234567") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true,
        modifier = modifier,
    )
}
