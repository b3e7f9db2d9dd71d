package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import com.torteza.app.sync.Mesero

/** Toca la caja en esa dirección y la deja lista para emparejar, o avisa si no hay nada. */
internal suspend fun probarDireccionEmparejar(
    direccion: MutableState<String>,
    error: MutableState<String?>,
    elegida: MutableState<Mesero.Caja?>,
) {
    val caja = Mesero.probarDireccion(direccion.value)
    // Success clears any earlier error. A null result leaves the previous elegida untouched.
    if (caja != null) { elegida.value = caja; error.value = null }
    else error.value = "No hay una caja en esa dirección."
}
