/*
 * Renders one product-list row as a clickable card. The item composable takes the product at index
 * i, keeps only the variants whose productoId matches it, and passes both to the card body.
 * Tapping the card sends the view model to that product's edit screen. The body shows either the
 * product's own price or a line listing every variant with its price, followed by a detail line.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.torteza.app.AppVm
import com.torteza.app.Pantalla
import com.torteza.app.pesos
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
    // Filtering runs on every recomposition. An empty result makes the card show the product's own
    // price instead.
    val vs = variantes.value.filter { it.productoId == p.id }
    // Keyed on vm and p, so the handler is rebuilt only when the view model or the product
    // changes.
    val onClick = remember(vm, p) { ListaProductosAccion(vm, p) }
    Tarjeta(onClick = onClick) { ListaProductosContenido(vs, p, nombreCat, buscar) }
}

// Abre la edición del producto.
internal class ListaProductosAccion(private val vm: AppVm, private val p: Producto) : () -> Unit {
    override fun invoke() {
        vm.ir(Pantalla.EditarProducto(p.id))
    }
}

// Cuerpo de la tarjeta del producto: nombre, precio (o sus variantes) y categoría.
@Composable
internal fun ColumnScope.ListaProductosContenido(
    vs: List<Variante>, p: Producto, nombreCat: Map<Long, String>, buscar: MutableState<String>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(p.nombre, color = if (p.activo) Colores.titulo else Colores.suave, fontSize = 16.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        if (vs.isEmpty()) Text(pesos(p.precio), color = Colores.texto, fontWeight = FontWeight.Bold)
    }
    if (vs.isNotEmpty()) Text(vs.joinToString(" · ") { "${it.nombre} ${pesos(it.precio)}" }, color = Colores.texto, fontSize = 14.sp)
    // A null categoriaId, or an id missing from nombreCat, drops the category. For example, an
    // inactive product without a category shows just "Inactivo", and with neither value the line
    // is hidden.
    val detalle = listOfNotNull(p.categoriaId?.let { nombreCat[it] }, if (!p.activo) "Inactivo" else null)
    if (detalle.isNotEmpty()) Text(detalle.joinToString(" · "), color = Colores.suave, fontSize = 13.sp)
}
