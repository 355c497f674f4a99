package com.rallavik.credix.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rallavik.credix.ui.theme.CredixTheme

/** Pantalla de espera mientras se sabe si hay sesión: una rueda al centro. */
@Composable
fun LoadingScreen() {
    // The background fills the screen, so nothing from behind shows while the session is being
    // resolved.
    Box(Modifier.fillMaxSize().background(CredixTheme.fondo), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = CredixTheme.marca)
    }
}
