package com.torteza.app.ui

import androidx.compose.runtime.MutableState

import com.torteza.app.datos.ItemMesa

/** Marca la línea como la que se está editando. */
internal class PantallaMesaEditarItem(private val item: ItemMesa, private val editando: MutableState<ItemMesa?>) : Function0<kotlin.Unit> {

    override fun invoke() {
        // Setting a non-null item marks that line as the one being edited.
        editando.value = item
    }
}
