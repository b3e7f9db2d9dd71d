/*
 * Lists each sold product with its variant in parentheses when present, then totals units and
 * amount over the same list.
 */
package com.torteza.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.datos.Vendido
import com.torteza.app.pesos

/** Desglose de la tarjeta 'Productos vendidos'. */
@Composable
internal fun ColumnScope.PantallaCierreVendidosTarjeta(vendidos: MutableState<List<Vendido>>) {
    Text("Productos vendidos", color = Colores.titulo, fontWeight = FontWeight.Bold)
    vendidos.value.forEach { v ->
        FilaVendido(v.cantidad, v.nombre + (if (v.variante != null) " (${v.variante})" else ""), v.total)
    }
    // Both totals read the whole list; an empty list shows only the title and two totals summed
    // from zero.
    FilaValor("Total Uds", "${vendidos.value.sumOf { it.cantidad }}")
    FilaValor("TOTAL", pesos(vendidos.value.sumOf { it.total }), total = true)
}
