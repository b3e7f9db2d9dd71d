/*
 * Usable directly as a () -> Unit callback; whether the table's id is in ocupadas decides between
 * reporting a message and deleting the table.
 */
package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Mesa
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Borra una mesa; si la mesa tiene pedido abierto, avisa y no borra. */
class BorrarMesa(
    private val ocupadas: Set<Long>,
    private val mesa: Mesa,
    private val scope: CoroutineScope,
    private val aviso: MutableState<String?>,
    private val db: AppDb
) : () -> Unit {
    override fun invoke() {
        if (mesa.id in ocupadas) {
            val msg = "${mesa.nombre} tiene un pedido abierto: cóbralo antes de quitarla."
            // The same message goes to Avisos.error and into aviso; aviso is set back to null only
            // after a later borrar call returns inside the launched coroutine.
            Avisos.error(msg); aviso.value = msg
        } else scope.launch { db.mesas().borrar(mesa); aviso.value = null }
    }
}
