package com.rallavik.credix.viewmodel.home

/** Estado del "nivel" del cliente para la vista del rol cliente. */
data class NivelClienteUiState(
    val nombre: String,
    val simbolo: String,
    val cupoDisponibleUsdCents: Long,
    val siguienteNivel: SiguienteNivelUiState?,
)
