/*
 * Wraps each emitted Mesa, null included, in Cargada and emits it to the downstream collector.
 */
package com.torteza.app.ui

import com.torteza.app.datos.Mesa
import kotlinx.coroutines.flow.FlowCollector

internal class MesaCargadaCollector(private val collector: FlowCollector<Cargada>) :
    FlowCollector<Mesa?> {
    override suspend fun emit(value: Mesa?) {
        collector.emit(Cargada(value))
    }
}
