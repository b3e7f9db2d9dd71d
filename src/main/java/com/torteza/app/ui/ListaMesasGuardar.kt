/*
 * Saves a table's edited name to the database on the given coroutine scope, then closes the
 * editor.
 */
package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Mesa
import com.torteza.app.nombrePropio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Guarda el nuevo nombre de la mesa y cierra la edición.
internal class ListaMesasGuardar(
    private val scope: CoroutineScope,
    private val db: AppDb,
    private val mesa: Mesa,
    private val nombre: MutableState<String>,
    private val editando: MutableState<Mesa?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The name is read when the coroutine runs and goes through nombrePropio before the
            // updated copy is written.
            db.mesas().actualizar(mesa.copy(nombre = getListaMesasNombre(nombre).nombrePropio()))
            // Runs only after the update returns; if it throws, the editor stays open.
            setListaMesasEditando(editando, null)
        }
    }
}
