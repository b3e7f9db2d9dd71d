package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.torteza.app.datos.AppDb
import com.torteza.app.datos.Mesa
import kotlinx.coroutines.CoroutineScope

/**
 * Content of a lazy list of tables; every call forwards the captured edit state, coroutine scope
 * and database to lambdaCatalogo16.
 */
class PantallasCatalogoLambda16(
    private val abierta: MutableState<Boolean>,
    private val estado: State<*>,
    private val nombre: MutableState<String>,
    private val editando: MutableState<Mesa?>,
    private val scope: CoroutineScope,
    private val db: AppDb,
    private val ids: Set<Int>
) : (LazyListScope) -> Unit {
    override fun invoke(scopeLista: LazyListScope) {
        lambdaCatalogo16(abierta, estado, nombre, editando, scope, db, ids, scopeLista)
    }
}
