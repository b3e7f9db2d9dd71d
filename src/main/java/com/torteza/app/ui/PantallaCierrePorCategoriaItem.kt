/*
 * Places the per-category breakdown inside a Tarjeta as one lazy-list item, passing the state
 * through for the breakdown to read.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torteza.app.datos.VendidoCategoria

/** Tarjeta 'Por categoria' del cierre. */
@Composable
internal fun LazyItemScope.PantallaCierrePorCategoriaItem(porCategoria: MutableState<List<VendidoCategoria>>) {
    Tarjeta { PantallaCierrePorCategoriaTarjeta(porCategoria) }
}
