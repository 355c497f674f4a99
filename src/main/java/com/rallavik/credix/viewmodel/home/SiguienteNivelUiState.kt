/*
 * Immutable next-level data, held by NivelClienteUiState's nullable siguienteNivel field.
 */
package com.rallavik.credix.viewmodel.home

/**
 * Data class equality compares all three fields.
 */
data class SiguienteNivelUiState(
    val nombre: String,
    val simbolo: String,
    val cuotasPuntualesFaltantes: Int,
)
