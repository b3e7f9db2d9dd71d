package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.torteza.app.AppVm

/**
 * Binds one table id and a fixed target state, so each button toggles toward that state.
 */
internal class PantallasMesasLambda31(
    private val flag: Boolean,
    private val vm: AppVm,
    private val id: Long,
    private val state: State<*>,
    private val menuMas: MutableState<Boolean>,
    private val trasladando: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke(): Unit {
        // flag is passed as destinoAbierta, so true requests the open state rather than flipping
        // whatever is current.
        return alternarEstado(vm = vm, id = id, destinoAbierta = flag, state = state, menuMas = menuMas, trasladando = trasladando)
    }
}
