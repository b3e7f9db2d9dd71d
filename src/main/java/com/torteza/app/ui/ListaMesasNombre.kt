/*
 * Writes typed text into the shared name state, which the edit action preloads and the save action
 * reads.
 */
package com.torteza.app.ui

import androidx.compose.runtime.MutableState

internal class ListaMesasNombre(
    private val nombre: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setListaMesasNombre(nombre, it)
    }
}

internal fun getListaMesasNombre(state: MutableState<String>): String = state.value

internal fun setListaMesasNombre(state: MutableState<String>, value: String) {
    state.value = value
}
