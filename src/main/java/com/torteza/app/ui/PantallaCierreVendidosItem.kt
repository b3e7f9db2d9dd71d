/*
 * Places the sold-products list inside a Tarjeta as one lazy-list item, passing the state through
 * for the breakdown to read.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torteza.app.datos.Vendido

/** Tarjeta 'Productos vendidos' del cierre. */
@Composable
internal fun LazyItemScope.PantallaCierreVendidosItem(vendidos: MutableState<List<Vendido>>) {
    Tarjeta { PantallaCierreVendidosTarjeta(vendidos) }
}
