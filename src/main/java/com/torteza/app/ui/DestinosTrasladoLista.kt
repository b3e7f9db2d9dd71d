/*
 * Packages the inputs of a transfer-destination list so the class can serve as a LazyListScope
 * content lambda; each invoke forwards the same captured tables, summaries, filter and selection
 * to construirLista.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.torteza.app.datos.Mesa
import com.torteza.app.datos.ResumenMesa

internal class DestinosTrasladoLista(
    private val mesas: List<Mesa>,
    private val seleccion: MutableState<Long?>,
    private val filtro: State<Boolean>,
    private val items: Map<Long, ResumenMesa>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lista: LazyListScope) {
        construirLista(lista, mesas = mesas, items = items, filtro = filtro, seleccion = seleccion)
    }
}
