/*
 * Draws three pill buttons for the table grid filter. Each label shows the size of the list passed
 * in for it. A pill shows as selected when the shared filtro state equals its value, and tapping
 * it writes that value into filtro.
 */
package com.torteza.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torteza.app.datos.Mesa

@Suppress("NOTHING_TO_INLINE")
@Composable
internal inline fun FiltrosMesas(
    todas: List<Mesa>,
    ocupadas: List<Mesa>,
    libres: List<Mesa>,
    filtro: MutableState<FiltroMesas>
) {
    Pildora("Todas ${todas.size}", filtro.value == FiltroMesas.TODAS) { filtro.value = FiltroMesas.TODAS }
    Pildora("🔴 Ocupadas ${ocupadas.size}", filtro.value == FiltroMesas.OCUPADAS) { filtro.value = FiltroMesas.OCUPADAS }
    Pildora("🟢 Libres ${libres.size}", filtro.value == FiltroMesas.LIBRES) { filtro.value = FiltroMesas.LIBRES }
}

// Filtro de la cuadrícula de mesas.
internal enum class FiltroMesas { TODAS, OCUPADAS, LIBRES }
