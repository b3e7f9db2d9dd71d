package com.torteza.app.ui

import androidx.compose.runtime.MutableState

/**
 * Binds a fixed target state, so each button toggles toward that state.
 */
internal class FiltroTrasladoAccion(
    private val flag: Boolean,
    private val state: MutableState<Boolean>,
) : Function0<Unit> {
    /**
     * Each instance is fixed to one flag, so two buttons need two instances, one per target state.
     */
    override fun invoke(): Unit {
        // flag is passed as destinoAbierta, so true requests the open state rather than flipping
        // whatever is current.
        return alternarEstado(destinoAbierta = flag, state = state)
    }
}
