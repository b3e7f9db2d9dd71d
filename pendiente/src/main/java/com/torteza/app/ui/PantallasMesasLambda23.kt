package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.torteza.app.AppVm
import com.torteza.app.datos.ItemMesa

/**
 * Holds the inputs of the table list so LazyColumn can receive them as one content block; each
 * composition forwards them unchanged to construirLista.
 */
internal class PantallasMesasLambda23(
    private val mesas: List<ItemMesa>,
    private val seleccion: MutableState<*>,
    private val filtro: State<*>,
    private val vm: AppVm,
    private val items: Map<Long, List<ItemMesa>>,
    private val cambios: MutableState<*>,
) : Function1<LazyListScope, Unit> {
    /**
     * The receiver is the LazyColumn scope that construirLista adds its rows to.
     */
    override fun invoke(`$this$LazyColumn`: LazyListScope) {
        construirLista(`$this$LazyColumn`, mesas = mesas, items = items, filtro = filtro, vm = vm, seleccion = seleccion, cambios = cambios)
    }
}
