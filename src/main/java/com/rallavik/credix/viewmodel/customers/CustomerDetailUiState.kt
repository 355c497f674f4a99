package com.rallavik.credix.viewmodel.customers

import com.rallavik.credix.data.network.dto.BiometricCaptureItemDto
import com.rallavik.credix.data.network.dto.CustomerDto

data class CustomerDetailUiState(
    val isLoading: Boolean = true,
    val customer: CustomerDto? = null,
    /** Hasta 3: front, right y left. */
    val biometrics: List<BiometricCaptureItemDto> = emptyList(),
    val credentialPhotoUrl: String? = null,
    val errorMessage: String? = null,
    /** Si el usuario no tiene permiso de biométricos. */
    val sinPermisoParaFotos: Boolean = false,
) {
    /**
     * Three is the full set of angles; a list longer than three yields zero, never a negative
     * count.
     */
    val faltanAngulos: Int get() = (3 - biometrics.size).coerceAtLeast(0)
}
