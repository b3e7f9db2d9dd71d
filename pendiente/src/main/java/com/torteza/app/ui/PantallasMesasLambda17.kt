package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.hapticfeedback.HapticFeedback

/**
 * Captures the state of one option row so the click handler can be passed as a plain no-argument
 * function; every call forwards the same captured holders to seleccionarOpcion.
 */
internal class PantallasMesasLambda17(
    private val feedback: HapticFeedback,
    private val onSelect: Function4<*, *, *, *, *>,
    private val opcion: Opcion,
    private val list: SnapshotStateList<*>,
    private val menuMas: MutableState<Boolean>,
    private val trasladando: MutableState<Boolean>,
    private val editando: MutableState<*>,
    private val nota: MutableState<*>,
    private val descuento: MutableState<*>,
    private val confirmando: MutableState<*>,
) : Function0<Unit> {
    override fun invoke(): Unit {
        return seleccionarOpcion(list = list, descuento = descuento, nota = nota, onSelect = onSelect, menuMas = menuMas, trasladando = trasladando, editando = editando, opcion = opcion, feedback = feedback, confirmando = confirmando)
    }
}
