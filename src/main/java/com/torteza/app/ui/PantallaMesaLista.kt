package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.torteza.app.AppVm
import com.torteza.app.Caja
import com.torteza.app.datos.ItemMesa
import com.torteza.app.datos.Mesa

import kotlinx.coroutines.CoroutineScope

/** Contenido de la lista de la cuenta; delega en el cuerpo de la lista de la pantalla. */
internal class PantallaMesaLista(private val items: State<List<ItemMesa>>, private val mesa: Mesa, private val vm: AppVm, private val scope: CoroutineScope, private val caja: Caja, private val editando: MutableState<ItemMesa?>) : Function1<LazyListScope, kotlin.Unit> {

    /**
     * Called once per list build; adds no items itself, everything comes from pantallaMesaItems.
     */
    override fun invoke(listScope: LazyListScope) {
        // editando is forwarded so rows can mark a line for editing.
        pantallaMesaItems(items, mesa, vm, scope, caja, editando, listScope)
    }
}
