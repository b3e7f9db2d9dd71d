package com.torteza.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.hapticfeedback.HapticFeedback

/**
 * Captures the state of one option row so the click handler can be passed as a plain no-argument
 * function; every call forwards the same captured values to seleccionarOpcion.
 */
internal class SeleccionarOpcionAccion(
    private val feedback: HapticFeedback,
    private val onSelect: (Opcion) -> Unit,
    private val opcion: Opcion,
    private val list: SnapshotStateList<Opcion>,
) : Function0<Unit> {
    override fun invoke(): Unit {
        return seleccionarOpcion(list = list, onSelect = onSelect, opcion = opcion, feedback = feedback)
    }
}
