/*
 * Marks the offer as made, then calls activar with the stored refresh token only if one exists and
 * is not blank.
 */
package com.rallavik.credix.ui.nav

import com.rallavik.credix.CredixApp
import com.rallavik.credix.huella.HuellaBiometricGateway
import kotlinx.coroutines.flow.first

suspend fun huellaOfrecerActivation(app: CredixApp, gateway: HuellaBiometricGateway) {
    app.huellaStore.marcarOfrecida()
    app.tokenStore.refreshToken.first()?.takeIf { it.isNotBlank() }?.let { gateway.activar(it) }
}
