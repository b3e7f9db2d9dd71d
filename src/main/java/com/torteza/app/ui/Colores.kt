/*
 * Holds the app's palette as fixed Compose Color constants in 0xAARRGGBB hex; as vals of an object
 * they are created once and shared by every caller that reads them.
 */
package com.torteza.app.ui

import androidx.compose.ui.graphics.Color

/** Paleta de la app: Tema.kt arma con ella el esquema de colores. */
object Colores {
    val fondo = Color(0xFFF4F1EC)
    val tarjeta = Color(0xFFFFFFFF)
    val borde = Color(0xFFDAD4CA)
    val titulo = Color(0xFF1E2A3A)
    val texto = Color(0xFF2E3440)
    val suave = Color(0xFF6B7280)
    val textoTenue = Color(0xFF9CA3AF)
    val principal = Color(0xFF1E3A5F)
    val verde = Color(0xFF2E7D32)
    val verdeBoton = Color(0xFF2F8F46)
    val rojo = Color(0xFFC62828)
    val error = Color(0xFFB71C1C)
    val naranja = Color(0xFFE07B00)
    val acento = Color(0xFF1565C0)
    val alerta = Color(0xFFD84315)
}
