/*
 * Shows the table list's shared notice state as error text, with small helpers to read and write
 * that state.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ListaMesasAviso(
    private val aviso: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        TextoError(getListaMesasAviso(aviso))
    }
}

/**
 * Reading value during composition subscribes the caller, so setting the notice redraws this item.
 */
internal fun getListaMesasAviso(state: MutableState<String?>): String? = state.value

internal fun setListaMesasAviso(state: MutableState<String?>, value: String?) {
    state.value = value
}
