/*
 * Closes the table editor by setting the shared edit state to null; the edit and save actions use
 * the same setter.
 */
package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import com.torteza.app.datos.Mesa

internal class ListaMesasCerrar(
    private val editando: MutableState<Mesa?>
) : () -> Unit {
    override fun invoke() {
        setListaMesasEditando(editando, null)
    }
}

internal fun setListaMesasEditando(state: MutableState<Mesa?>, value: Mesa?) {
    state.value = value
}
