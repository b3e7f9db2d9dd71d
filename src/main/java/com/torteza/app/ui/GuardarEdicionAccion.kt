package com.torteza.app.ui

import androidx.compose.runtime.MutableState

import com.torteza.app.datos.ItemMesa

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps a suspending action, so a button can start it without arguments.
 */
internal class GuardarEdicionAccion(
    private val scope: CoroutineScope,
    private val editando: MutableState<ItemMesa?>,
    private val accion: suspend () -> Unit,
) : Function0<Unit> {
    override fun invoke(): Unit {
        // The scope, editing state and action are fixed at construction. Each tap calls
        // ejecutarAccion with them.
        return ejecutarAccion(scope = scope, accion = accion, editando = editando)
    }
}
