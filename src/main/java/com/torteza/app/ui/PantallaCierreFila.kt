package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torteza.app.AppVm
import com.torteza.app.datos.Factura

/** Tarjeta de una factura del cierre; al tocarla se avisa al [vm]. */
class PantallaCierreFila(
    private val items: List<Any?>,
    private val vm: AppVm,
) {
    /**
     * index comes from the lazy list built with items.size, so it is in range while that same list
     * is passed here.
     */
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element must be a Factura, or this cast throws ClassCastException.
        val f = items[index] as Factura
        // Keyed on vm and f, so the click handler is rebuilt only when one of them changes, not on
        // every recomposition.
        Tarjeta(onClick = remember(vm, f) { AbrirFacturaAccion(vm, f) }) {
            // The card body shows code, table, time, payment method, user and total, plus the void
            // line if any.
            PantallaCierreContenido(f)
        }
    }
}
