/*
 * Groups the sold lines by category and draws, for each group, a heading, one row per product and
 * a subtotal of units and amount.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torteza.app.datos.VendidoCategoria
import com.torteza.app.pesos

/** Desglose de la tarjeta 'Por categoria' (detalle por categoria + subtotal). */
@Composable
internal fun ColumnScope.PantallaCierrePorCategoriaTarjeta(porCategoria: MutableState<List<VendidoCategoria>>) {
    Text("Por categoría", color = Colores.titulo, fontWeight = FontWeight.Bold)
    // groupBy keeps categories in order of first appearance, so the input order decides section
    // order; an empty list draws only the title.
    porCategoria.value.groupBy { it.categoria }.forEach { (cat, lista) ->
        Text(cat.uppercase(), color = Colores.principal, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        lista.forEach { v -> FilaVendido(v.cantidad, v.nombre + (if (v.variante != null) " (${v.variante})" else ""), v.total) }
        FilaValor("Subtotal (${lista.sumOf { it.cantidad }} uds)", pesos(lista.sumOf { it.total }))
    }
}
