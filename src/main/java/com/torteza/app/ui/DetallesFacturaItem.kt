package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torteza.app.datos.DetalleFactura
import com.torteza.app.datos.Factura

/**
 * The detalle state is passed by reference, so DetallesFacturaContenido can fill or replace the
 * list, and null means it is still unset.
 */
@Composable
/** Implementa la pantalla o componente Detalles Factura Item. */
fun LazyItemScope.DetallesFacturaItem(
    f: Factura,
    detalle: MutableState<List<DetalleFactura>?>,
) {
    // Tarjeta con el detalle de la factura.
    Tarjeta {
        DetallesFacturaContenido(f, detalle)
    }
}
