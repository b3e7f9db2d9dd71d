package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torteza.app.AppVm
import com.torteza.app.datos.Categoria

/**
 * Content of a lazy catalogue list, kept as a class so the captured values travel together; every
 * call forwards to lambdaCatalogo12 with the list scope last.
 */
class PantallasCatalogoLambda12(
    private val categorias: List<Categoria>,
    private val filtro: State<Int?>,
    private val vm: AppVm,
    private val estado: State<*>,
    private val conteos: Map<Int?, Int>,
    private val seleccion: MutableState<*>
) : (LazyListScope) -> Unit {
    override fun invoke(scopeLista: LazyListScope) {
        lambdaCatalogo12(categorias, filtro, vm, estado, conteos, seleccion, scopeLista)
    }
}
