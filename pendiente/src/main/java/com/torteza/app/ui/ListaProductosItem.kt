package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.torteza.app.AppVm
import com.torteza.app.datos.Producto
import com.torteza.app.datos.Variante

@Composable
fun ListaProductosItem(
    scope: LazyItemScope,
    i: Int,
    items: List<Producto>,
    vm: AppVm,
    variantes: State<List<Variante>>,
    nombreCat: Map<Long, String>,
    buscar: MutableState<String>
) {
    val p = items[i]
    // Each card shows only the variants whose productoId matches this product; a product without
    // variants gets an empty list.
    val vs = variantes.value.filter { it.productoId == p.id }
    // Keyed on vm and p, so the click handler is rebuilt only when the product or view model
    // changes.
    val onClick = remember(vm, p) { ListaProductosAccion(vm, p) }
    Tarjeta(onClick = onClick) { ListaProductosContenido(vs, p, nombreCat, buscar) }
}
