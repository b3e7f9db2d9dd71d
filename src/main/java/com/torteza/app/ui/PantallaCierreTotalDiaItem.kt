/*
 * Places the day-total breakdown inside a Tarjeta as one lazy-list item, forwarding both invoice
 * lists unchanged.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.torteza.app.datos.Factura

/** Tarjeta 'Total del dia' del cierre. */
@Composable
internal fun LazyItemScope.PantallaCierreTotalDiaItem(validas: List<Factura>, facturas: List<Factura>) {
    Tarjeta { PantallaCierreTotalDiaTarjeta(validas, facturas) }
}
