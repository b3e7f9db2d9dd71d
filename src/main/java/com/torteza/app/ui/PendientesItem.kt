/*
 * Builds a card inside a lazy list item that shows each pending entry's name and formatted total
 * from the shared pendientes state, then one row summing all those totals.
 */
package com.torteza.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.torteza.app.datos.Pendiente
import com.torteza.app.pesos

class PendientesItem(private val pendientes: MutableState<List<Pendiente>>) {

    @Composable
    fun LazyItemScope.Contenido() {
                    Tarjeta {
                        Text("Por cobrar", color = Colores.titulo, fontWeight = FontWeight.Bold)
                        // With no entries the placeholder text shows, yet the total row below
                        // still renders, with a sum of zero.
                        if (leerPendientes(pendientes).isEmpty()) TextoSuave("Sin cuentas pendientes")
                        leerPendientes(pendientes).forEach { p ->
                            FilaValor(p.nombre, pesos(p.total))
                        }
                        val totalPend = leerPendientes(pendientes).sumOf { p -> p.total }
                        FilaValor("TOTAL PENDIENTE", pesos(totalPend), total = true)
                    }
    }
}
