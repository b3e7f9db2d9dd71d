/*
 * Runs a table-transfer callback; when it throws, the error message goes into Compose state and
 * the saving flag is cleared, while success leaves both states untouched.
 */
package com.torteza.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException

internal suspend fun trasladarMesa(onTrasladar: suspend (Long) -> Unit, id: Long, error: MutableState<String?>, guardando: MutableState<Boolean>) {
    try {
        onTrasladar(id)
    } catch (e: CancellationException) {
        // Rethrown so that cancellation still stops the coroutine instead of showing up as a
        // transfer error.
        throw e
    } catch (e: Exception) {
        setTrasladarError(error, e.message ?: "No se pudo trasladar")
        setTrasladarGuardando(guardando, false)
    }
}

private fun setTrasladarError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setTrasladarGuardando(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
