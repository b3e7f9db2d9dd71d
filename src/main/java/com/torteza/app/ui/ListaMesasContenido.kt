package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Mesa
import kotlinx.coroutines.CoroutineScope

/**
 * Content of a lazy list of tables; every call forwards the captured notice, tables, edit state,
 * coroutine scope and database to listaMesasItems.
 */
class ListaMesasContenido(
    private val aviso: MutableState<String?>,
    private val mesas: List<Mesa>,
    private val nombre: MutableState<String>,
    private val editando: MutableState<Mesa?>,
    private val scope: CoroutineScope,
    private val db: AppDb,
    private val ids: Set<Long>
) : (LazyListScope) -> Unit {
    /**
     * All captured values are fixed when the instance is built, so new tables or a new database
     * need a new instance.
     */
    override fun invoke(scopeLista: LazyListScope) {
        // The list scope is passed last, after the captured values.
        listaMesasItems(aviso, mesas, nombre, editando, scope, db, ids, scopeLista)
    }
}
