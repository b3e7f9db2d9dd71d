package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import com.torteza.app.AppVm
import com.torteza.app.datos.Categoria

/**
 * Content of a lazy catalogue list, kept as a class so the captured values travel together; every
 * call forwards to listaCategoriasItems with the list scope last.
 */
class ListaCategoriasContenido(
    private val categorias: List<Categoria>,
    private val vm: AppVm,
) : (LazyListScope) -> Unit {
    /**
     * categorias is captured at construction, so a changed list needs a new instance before it
     * shows.
     */
    override fun invoke(scopeLista: LazyListScope) {
        listaCategoriasItems(categorias, vm, scopeLista)
    }
}
