/*
 * Opens the editor for one table: it marks that table as being edited, preloads the name field
 * with its current name and clears any earlier notice.
 */
package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import com.torteza.app.datos.Mesa

internal class ListaMesasEditar(
    private val mesa: Mesa,
    private val editando: MutableState<Mesa?>,
    private val nombre: MutableState<String>,
    private val aviso: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setListaMesasEditando(editando, mesa)
        setListaMesasNombre(nombre, mesa.nombre)
        setListaMesasAviso(aviso, null)
    }
}
