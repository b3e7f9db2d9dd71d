package com.torteza.app.ui

import androidx.compose.runtime.MutableState

/**
 * Reabrir una pedida cerrada:
 * - si la mesa ya esta ocupada -> pregunta si unir
 * - si no -> reabre con el motivo y guarda el error que devuelva onReabrir. */
internal suspend fun panelAnularReabrir(
    estaOcupada: suspend () -> Boolean,
    onReabrir: (String, Boolean?, (String) -> Unit) -> Unit,
    preguntarUnir: MutableState<Boolean>, motivo: MutableState<String>, error: MutableState<String>
) {
    // The occupancy check runs before reopening, so an occupied table only raises the merge
    // question and onReabrir is not called. The null argument is the merge choice, left unset
    // here.
    if (estaOcupada()) preguntarUnir.value = true
    else onReabrir(motivo.value, null) { error.value = it }
}
