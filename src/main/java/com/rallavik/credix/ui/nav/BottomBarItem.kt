package com.rallavik.credix.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

/** Destino de la barra inferior: ruta, etiqueta visible e icono. */
internal data class BottomBarItem(val route: String, val label: String, val icon: ImageVector)
